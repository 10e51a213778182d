/*
 * Tests the PrireTia command-line converter end to end by starting its main class in a separate
 * JVM, so that System.exit ends only the child process. Each test builds arguments from classpath
 * resources and a temporary folder, then passes them to run, which returns the child's exit code.
 * Successful runs are checked by reading the written image back with ImageIO. Failing runs are
 * checked by confirming that no output file was created.
 */
package jp.co.prireTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PrireTiaのテストです。<br>
 * mainはSystem.exitで終了するため、子プロセスのJVMで起動します。
 *
 */
public class PrireTiaTest {

    /** 出力先フォルダ */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * V2000のmolファイルをPNGに変換します。
     */
    @Test
    public void drawsV2000MolToPng() throws Exception {
        assertDrawn("aceticAcid.mol", "png");
    }

    /**
     * V3000のmolファイルをGIFに変換します。
     */
    @Test
    public void drawsV3000MolToGif() throws Exception {
        assertDrawn("ethanolV3000.mol", "gif");
    }

    /**
     * 引数なし、入力ファイルなし、対象外の拡張子は終了コード1で、画像を出力しません。
     */
    @Test
    public void failsWithExitCodeOne() throws Exception {
        File out = new File(tmp.getRoot(), "out.png");
        // Running with no arguments at all must exit with code 1.
        assertEquals(1, run());
        assertEquals(1, run(new File(tmp.getRoot(), "none.mol").getPath(), out.getPath()));
        assertFalse(out.exists());

        File bmp = new File(tmp.getRoot(), "out.bmp");
        // The input file exists here, so the failure is expected because of the .bmp output
        // suffix.
        assertEquals(1, run(resource("aceticAcid.mol"), bmp.getPath()));
        assertFalse(bmp.exists());
    }

    /**
     * molファイルを変換し、500×500で黒い画素のある画像であることを確認します。
     * @param mol 入力ファイル名
     * @param suffix 出力ファイルの拡張子
     */
    private void assertDrawn(String mol, String suffix) throws Exception {
        File out = new File(tmp.getRoot(), "out." + suffix);
        assertEquals(0, run(resource(mol), out.getPath()));

        BufferedImage image = ImageIO.read(out);
        assertEquals(500, image.getWidth());
        assertEquals(500, image.getHeight());
        int dark = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Masks off alpha and compares the 24-bit RGB value, so pure black 0x000000 counts
                // while a white background 0xFFFFFF does not.
                if ((image.getRGB(x, y) & 0xFFFFFF) < 0x404040) {
                    dark++;
                }
            }
        }
        assertTrue("黒い画素がありません", dark > 0);
    }

    /**
     * テスト用リソースのファイルパスを返します。
     * @param name リソース名
     * @return ファイルパス
     */
    private String resource(String name) throws Exception {
        // Going through toURI decodes escaped characters such as spaces, so the resource must
        // exist as a plain file on disk.
        return new File(getClass().getResource("/" + name).toURI()).getPath();
    }

    /**
     * PrireTiaを子プロセスで実行します。
     * @param args 引数
     * @return 終了コード
     */
    private int run(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        // Reuses this JVM's java executable and classpath, so the child can load PrireTia and its
        // dependencies.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(PrireTia.class.getName());
        command.addAll(Arrays.asList(args));
        // inheritIO routes the child's output to the test console, and waitFor blocks until the
        // child exits, then returns its exit code.
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

}
