/*
 * Converts a molecule read from an MDL mol/SD file into a PNG, GIF or JPG image. main takes the
 * input and output paths from the arguments, calls readAndDrawing and exits with its status, where
 * 0 means success and 1 means failure. readAndDrawing parses records with CDK's iterating SDF
 * reader and removes hydrogens. It then paints the structure onto a white 500x500 canvas and
 * writes it in the format that getSuffix picks from the output file's extension.
 */
package jp.co.prireTia;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemModel;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.io.formats.MDLV3000Format;
import org.openscience.cdk.io.iterator.IteratingSDFReader;
import org.openscience.cdk.renderer.ChemModelRenderer;
import org.openscience.cdk.renderer.font.AWTFontManager;
import org.openscience.cdk.renderer.generators.BasicAtomGenerator;
import org.openscience.cdk.renderer.generators.BasicBondGenerator;
import org.openscience.cdk.renderer.generators.BasicSceneGenerator;
import org.openscience.cdk.renderer.generators.ExtendedAtomGenerator;
import org.openscience.cdk.renderer.generators.IGenerator;
import org.openscience.cdk.renderer.visitor.AWTDrawVisitor;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.openscience.cdk.tools.manipulator.ChemModelManipulator;

/**
 * 分子画像描画システムのエントリーポイントです。<br>
 * molファイルを画像に変換します。
 *
 */
public class PrireTia {

    /** 出力画像の幅 */
    private static short WIDTH = 500;

    /** 出力画像の高さ */
    private static short HEIGHT = 500;

    /** ロガー */
    private static Logger log = LogManager.getLogger();

    /**
     * molファイルを画像に変換します。
     * @param args 入力ファイルパス、出力ファイルパス
     */
    public static void main(String[] args) {
        String inFilePath = "";
        String outFilePath = "";
        // Starting at 1 means main still exits with a failure status if readAndDrawing throws.
        int result = 1;

        // 引数チェック
        try {
            inFilePath = args[0];    // 第一引数：input(mol)
            outFilePath = args[1];   // 第二引数：output(png/gif/jpg)
        } catch (ArrayIndexOutOfBoundsException e) {
            log.fatal("引数が設定されていません", e);
            // With fewer than two arguments the process stops here with status 1, so
            // readAndDrawing never runs with empty paths.
            System.exit(result);
        }

        // 処理開始
        log.debug("－－－－－処理開始－－－－－");
        try {
            // An exception escaping readAndDrawing is only logged, and result keeps its initial 1.
            result = readAndDrawing(inFilePath, outFilePath);
        } catch (Exception e) {
            // 想定外のエラーをキャッチ
            log.error("－－－－－異常終了－－－－－", e);
        }
        log.debug("－－－－－処理終了－－－－－");

        // 処理終了
        System.exit(result);
    }

    /**
     * molファイルを読み込み画像に変換します。
     * @param in 入力ファイルパス
     * @param out 出力ファイルパス
     * @exception Exception
     * @return 0：成功, 1：失敗
     */
    private static int readAndDrawing(String in, String out) throws Exception {
        // Every early return passes this 1 back. Only a completed ImageIO.write sets it to 0.
        int result = 1;

        // 入力ファイルの読み込み
        File inFile = null;
        try {
            // Creating a File does not touch the file system, so a nonexistent path fails at the
            // FileReader below instead.
            inFile = new File(in);
            log.debug("取り込みファイル名：" + inFile.getName());
        } catch (Exception e) {
            log.error("引数が設定されていません。", e);
            return result;
        }

        IteratingSDFReader reader = null;
        IChemObjectBuilder bldr = SilentChemObjectBuilder.getInstance();
        try {
            log.debug("molファイル読み取り");
            reader = new IteratingSDFReader(new FileReader(inFile), bldr);
        } catch (FileNotFoundException e) {
            log.error("ファイルが見つかりません。", e);
            return result;
        }

        // sdfファイルの先頭から順に処理する
        while (reader.hasNext()) {
            log.debug("mol構造取得");
            IAtomContainer mol = reader.next();

            try {
                reader.close();
            } catch (IOException e) {
                // 無視
            }

            log.debug("chem変換");
            // Hydrogens are stripped before the molecule is wrapped in a chem model, so the
            // drawing shows the molecule without them.
            IChemModel chem = ChemModelManipulator.newChemModel(AtomContainerManipulator.removeHydrogens(mol));

            log.debug("初期化");
            List<IGenerator<IAtomContainer>> generators = new ArrayList<IGenerator<IAtomContainer>>();
            // Generators are kept in list order: the scene generator first, then bonds, then
            // atoms.
            generators.add(new BasicSceneGenerator());
            generators.add(new BasicBondGenerator());
            generators.add(new BasicAtomGenerator());
            // The extended atom generator is added only when the reader detected the V3000 variant
            // of the format.
            if (reader.getFormat() instanceof MDLV3000Format) {
                generators.add(new ExtendedAtomGenerator());
            }

            log.debug("描画用変換");
            // renderer
            ChemModelRenderer cmrenderer = new ChemModelRenderer(generators, new AWTFontManager());

            log.debug("背景設定");
            // drawArea
            Rectangle drawArea = new Rectangle(25, 25, WIDTH - 25, HEIGHT - 25);
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = (Graphics2D) image.getGraphics();
            // A TYPE_INT_RGB image starts black, so the whole canvas is filled white before the
            // molecule is painted.
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, WIDTH, HEIGHT);

            log.debug("描画準備");
            try {
                // Any rendering failure is reported as an invalid mol file and returns 1 before
                // the output extension is checked.
                cmrenderer.paint(chem, new AWTDrawVisitor(g2d), drawArea, true);
            } catch (Exception e) {
                log.error("不正なmolファイル");
                return result;
            }

            log.debug("拡張子設定");
            // getSuffix returns an upper-case format name such as "PNG", which is passed straight
            // to ImageIO.write.
            String suffix = getSuffix(out);
            if (suffix == null) {
                log.error("出力ファイルが指定された拡張子ではありません。");
                return result;
            }

            log.debug("描画");
            // drawing
            try {
                File outFile = new File(out);
                ImageIO.write(image, suffix, outFile);
                log.debug("画像出力に成功しました。");
                result = 0;
            } catch (IOException e) {
                log.error("画像出力に失敗しました。", e);
                return result;
            }
        }
        return result;
    }

    /**
     * 拡張子を確認します。<br>
     * @param fileName ファイル名
     * @return 拡張子(大文字)
     */
    private static String getSuffix(String fileName) throws Exception {
        if (fileName == null) {
            return null;
        }
        // lastIndexOf takes the final dot, so "a.b.png" gives "png" and a name without a dot
        // yields null.
        int point = fileName.lastIndexOf(".");
        if (point == -1) {
            return null;
        }
        String suffix = fileName.substring(point + 1);
        // The comparison is case-sensitive and exact. "out.PNG" and "out.jpeg" both return null,
        // which readAndDrawing treats as a failure.
        if ("png".equals(suffix) || "gif".equals(suffix) || "jpg".equals(suffix)) {
            return suffix.toUpperCase();
        }
        return null;
    }

}
