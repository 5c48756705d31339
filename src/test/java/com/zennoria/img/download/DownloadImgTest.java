/*
 * Checks the two download clients against images uploaded to ImageServer: download.DownloadImg,
 * which takes servlet URLs, and service.DownloadImg, which takes a host. Each test uploads under
 * its own business code, then saves, lists or fetches the images and compares them with the
 * uploaded beans. The address-list test also pins down how each listing method keys its result.
 */
package com.zennoria.img.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.zennoria.img.StandInCase;
import com.zennoria.img.utils.ImageBean;

public class DownloadImgTest extends StandInCase {

    /**
     * requestImgUrls is expected to give this prefix followed by the value that requestImgNameUrls
     * returns for the same image.
     */
    private static final String D_IMG_URL = BASE + "ImageDownLoadServlet";

    @Test
    public void bothDownloadsSaveTheImagesUnderTheBusinessFolder() throws Exception {
        List<ImageBean> images = upload("D-1", "a.png", "b.jpg");
        assertStored("D-1", images);

        File other = tmp.newFolder();
        // Written in full because this package has its own DownloadImg; the service class takes
        // the host rather than the servlet URLs.
        assertTrue(new com.zennoria.img.service.DownloadImg().downLoadImg("D-1", "gdxt", "zhye", "root", "001",
                other.getPath(), HOST, "gdxt", "gdxt"));
        assertSaved(new File(other, "D-1"), images);
    }

    @Test
    public void anImageThatFailsMakesBothDownloadsFail() throws Exception {
        List<ImageBean> images = upload("D-5", "a.png");
        // 影像的保存位置被一个非空目录占用
        File dir = tmp.newFolder();
        // A non-empty directory at the image's target path makes writing that file fail, and both
        // clients must then report false.
        assertTrue(new File(dir, "D-5/" + images.get(0).getImageName() + "/x").mkdirs());
        assertFalse(new com.zennoria.img.service.DownloadImg().downLoadImg("D-5", "gdxt", "zhye", "root", "001",
                dir.getPath(), HOST, "gdxt", "gdxt"));
        assertFalse(downloadImg(dir).requestImg("D-5", "gdxt", "zhye", "root", "001", "gdxt", "gdxt"));
    }

    @Test
    public void addressListsKeyEachImageAsTheirMethodSays() throws Exception {
        upload("D-2", "a.png", "b.jpg");
        DownloadImg downloadImg = downloadImg(tmp.newFolder());

        // Empty org and operator codes are passed here; the listing still succeeds because
        // ImageServer looks images up by system and business code only.
        List<String> urls = downloadImg.requestImgUrls("D-2", "gdxt", "zhye", "", "", "gdxt", "gdxt");
        Map<String, String> byName = downloadImg.requestImgNameUrls("D-2", "gdxt", "zhye", "", "", "gdxt", "gdxt");
        Map<String, String> byType = downloadImg.requestImgXpaper("D-2", "gdxt", "zhye", "", "", "gdxt", "gdxt");
        List<Map<String, String>> listed = downloadImg.requestImgNameUrls2(Arrays.asList("b.jpg", "none.png"),
                "D-2", "gdxt", "zhye", "", "", "gdxt", "gdxt");

        assertEquals(new HashSet<String>(Arrays.asList("a.png", "b.jpg")), byName.keySet());
        // requestImgXpaper keys each image by source name and type joined with '|', for example
        // a.png|ye1, and maps it to the same value as requestImgNameUrls.
        assertEquals(new HashSet<String>(Arrays.asList("a.png|ye1", "b.jpg|ye1")), byType.keySet());
        assertEquals(byName.get("a.png"), byType.get("a.png|ye1"));
        assertEquals(new HashSet<String>(Arrays.asList(D_IMG_URL + byName.get("a.png"), D_IMG_URL + byName.get("b.jpg"))),
                new HashSet<String>(urls));
        assertEquals(2, listed.size());
        assertEquals(D_IMG_URL + byName.get("b.jpg"), listed.get(0).get("b.jpg"));
        // requestImgNameUrls2 answers in the order of the given names, and a name with no image
        // maps to an empty string.
        assertEquals("", listed.get(1).get("none.png"));
    }

    @Test
    public void downImgSavesTheImageOfAnAddress() throws Exception {
        upload("D-3", "1.png");
        DownloadImg downloadImg = downloadImg(tmp.newFolder());
        String url = downloadImg.requestImgNameUrls("D-3", "gdxt", "zhye", "", "", "gdxt", "gdxt").get("1.png");
        File dir = new File(tmp.getRoot(), "saved");
        // The folder "saved" does not exist yet, so downImg has to create it before writing 2.png.
        assertTrue(downloadImg.downImg(url, dir.getPath(), "2.png"));
        assertArrayEquals(content("1.png"), Files.readAllBytes(new File(dir, "2.png").toPath()));
    }

    @Test
    public void reqXMLReturnsTheListReply() throws Exception {
        List<ImageBean> images = upload("D-4", "a.png");
        String xml = downloadImg(tmp.newFolder()).reqXML("D-4", "gdxt", "zhye", "root", "001", "gdxt", "gdxt");
        assertTrue(xml, xml.contains("imgName=\"" + images.get(0).getImageName() + "\""));
        assertTrue(xml, xml.contains("srcName=\"a.png\""));
    }

    @Test
    public void businessWithoutImagesIsAFailureOnlyForTheServiceDownload() throws Exception {
        // For a business with no images the service download fails, while requestImg still
        // succeeds and saves nothing.
        assertFalse(new com.zennoria.img.service.DownloadImg().downLoadImg("D-none", "gdxt", "zhye", "root", "001",
                tmp.getRoot().getPath(), HOST, "gdxt", "gdxt"));
        assertTrue(downloadImg(tmp.getRoot()).requestImg("D-none", "gdxt", "zhye", "root", "001", "gdxt", "gdxt"));
    }
}
