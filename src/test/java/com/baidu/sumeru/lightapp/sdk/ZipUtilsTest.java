/*
 * Checks that unzipping the shipped light-app archive with ZipUtils.unzip into a fresh temporary
 * folder gives a www/index.html that holds an html tag.
 */
package com.baidu.sumeru.lightapp.sdk;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsTheShippedLightApp() throws Exception {
        File dest = tmp.newFolder("root");
        // The relative archive path resolves against the working directory, so the test must run
        // from the module root.
        ZipUtils.unzip(new File("src/main/assets/www.zip").getAbsolutePath(), dest.getAbsolutePath() + "/");
        File index = new File(dest, "www/index.html");
        assertTrue(index.isFile());
        String html = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<html"));
    }
}
