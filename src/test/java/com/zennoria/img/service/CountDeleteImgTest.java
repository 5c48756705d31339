/*
 * Checks SelectNumImg and DeleteImg against ImageServer, and checks that both download clients
 * also refuse blank required values without changing anything.
 */
package com.zennoria.img.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zennoria.img.StandInCase;

public class CountDeleteImgTest extends StandInCase {

    private String count(String busCode) {
        // The count comes back as a string; for a refused request it is the exception's text
        // instead, as with the blank business code below.
        return new SelectNumImg().selectImage(busCode, "gdxt", "root", "001", HOST);
    }

    private boolean delete(String busCode, String psw) {
        return new DeleteImg().deleteImage(busCode, "gdxt", "root", "001", HOST, "gdxt", psw);
    }

    @Test
    public void selectImageCountsTheBusinessImages() throws Exception {
        upload("C-1", "a.png", "b.png");
        assertEquals("2", count("C-1"));
    }

    @Test
    public void deleteImageRemovesEveryImageOnce() throws Exception {
        upload("C-2", "a.png");
        assertTrue(delete("C-2", "gdxt"));
        assertEquals("0", count("C-2"));
        // The second delete finds nothing, ImageServer answers result 0, and so deleteImage
        // returns false.
        assertFalse(delete("C-2", "gdxt"));
    }

    @Test
    public void blankRequiredValuesStopTheRequest() throws Exception {
        upload("C-3", "a.png");
        assertEquals("java.lang.Exception: 业务号不能为空", count(" "));
        // An empty password alone makes the delete fail, and the next line shows that no image was
        // removed.
        assertFalse(delete("C-3", ""));
        assertEquals("1", count("C-3"));
        assertFalse(new DownloadImg().downLoadImg("", "gdxt", "zhye", "root", "001", tmp.getRoot().getPath(), HOST, "gdxt", "gdxt"));
        assertFalse(downloadImg(tmp.getRoot()).requestImg("", "gdxt", "zhye", "root", "001", "gdxt", "gdxt"));
    }
}
