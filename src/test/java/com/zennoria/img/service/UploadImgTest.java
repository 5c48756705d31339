/*
 * Checks both upload modes of UploadImg end to end through ImageServer, reading every image back
 * with assertStored. Also checks that bad input is refused with a RuntimeException before any
 * request is sent.
 */
package com.zennoria.img.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.zennoria.img.StandInCase;
import com.zennoria.img.utils.ImageBean;

public class UploadImgTest extends StandInCase {

    private final UploadImg uploadImg = new UploadImg(BASE + "IImgXmlUpLoadSyn", BASE + "ISerFileUp");

    @Test
    public void uploadImagesSendsEveryImage() throws Exception {
        assertStored("U-1", upload("U-1", "a.png", "扫描件.jpg"));
    }

    @Test
    public void uploadImagesSendsAStreamThatArrivesInParts() throws Exception {
        // available() 只报告第一段的长度
        List<ImageBean> images = images("parts.png");
        byte[] content = content("parts.png");
        images.get(0).setImageFile(new SequenceInputStream(new ByteArrayInputStream(content, 0, 3),
                new ByteArrayInputStream(content, 3, content.length - 3)));
        // The upload has to keep reading until the stream ends; sizing it by available() would
        // send only the first three bytes.
        assertTrue(uploadImg.uploadImages(images, params("U-4")));
        assertStored("U-4", images);
    }

    @Test
    public void uploadBigImagesStreamsEveryImage() throws Exception {
        List<ImageBean> images = images("big.png", "b.tif");
        assertTrue(uploadImg.uploadBigImages(images, params("U-2")));
        assertStored("U-2", images);
    }

    @Test
    public void missingParameterOrNoImageThrowsBeforeAnyRequest() throws Exception {
        // 地址指向没有服务的端口：若先发了请求，抛出的会是连接异常
        UploadImg nowhere = new UploadImg("http://127.0.0.1:1/YZJImage/IImgXmlUpLoadSyn", "http://127.0.0.1:1/YZJImage/ISerFileUp");
        Map<String, String> noSysCode = params("U-3");
        noSysCode.remove("sysCode");
        assertThrows("系统号不能为空!!", () -> nowhere.uploadImages(images("a.png"), noSysCode));
        Map<String, String> noUser = params("U-3");
        // The literal text "null" is treated the same as a missing value.
        noUser.put("user", "null");
        assertThrows("账号不能为空!!", () -> nowhere.uploadBigImages(images("a.png"), noUser));
        assertThrows("未添加影像信息!!", () -> nowhere.uploadImages(new ArrayList<ImageBean>(), params("U-3")));
    }

    @Test
    public void uploadBigImagesReportsAFileRefusedByTheServer() throws Exception {
        // 影像上传地址有误：服务器以 404 应答
        UploadImg wrongPath = new UploadImg(BASE + "IImgXmlUpLoadSyn", BASE + "NoSuchServlet");
        try {
            wrongPath.uploadBigImages(images("a.png"), params("U-5"));
            fail("upload reported no failure");
        } catch (Exception e) {
            // A 404 for the file request has to surface as this exception message, not as a false
            // result.
            assertEquals("上传失败，结束上传", e.getMessage());
        }
    }

    /**
     * A Runnable that may throw checked exceptions, so the upload calls can be written as lambdas.
     */
    interface Upload {
        void run() throws Exception;
    }

    private static void assertThrows(String message, Upload upload) throws Exception {
        try {
            upload.run();
            fail("expected: " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
