package com.zennoria.img.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        noUser.put("user", "null");
        assertThrows("账号不能为空!!", () -> nowhere.uploadBigImages(images("a.png"), noUser));
        assertThrows("未添加影像信息!!", () -> nowhere.uploadImages(new ArrayList<ImageBean>(), params("U-3")));
    }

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
