package com.zennoria.img;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.zennoria.img.download.DownloadImg;
import com.zennoria.img.service.UploadImg;
import com.zennoria.img.stub.ImageServer;
import com.zennoria.img.utils.ImageBean;

/**
 * 测试基类：在本进程中启动 stubs/ 中的影像服务器替身（127.0.0.1:7001），并提供上传用的参数和影像
 */
public abstract class StandInCase {
    public static final String HOST = "127.0.0.1";
    public static final String BASE = "http://127.0.0.1:7001/YZJImage/";
    private static boolean started;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static synchronized void startStandIn() throws Exception {
        if (!started) {
            // main returns as soon as the server has started; HttpServer then serves requests on
            // its own thread.
            ImageServer.main(new String[0]);
            started = true;
        }
    }

    /** 业务 busCode 的上传参数（含大影像上传所需的账号密码） */
    protected static Map<String, String> params(String busCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sysCode", "gdxt");
        params.put("funCode", "zhye");
        params.put("orgCode", "root");
        params.put("operCode", "001");
        params.put("flwCode", busCode);
        params.put("user", "gdxt");
        params.put("psw", "gdxt");
        return params;
    }

    /** 以源名称为内容的影像，类型 ye1 */
    protected static List<ImageBean> images(String... srcNames) {
        List<ImageBean> images = new ArrayList<ImageBean>();
        for (String srcName : srcNames) {
            ImageBean image = new ImageBean();
            image.setImageFile(new ByteArrayInputStream(content(srcName)));
            image.setSrcName(srcName);
            image.setImageType("ye1");
            images.add(image);
        }
        return images;
    }

    protected static byte[] content(String srcName) {
        return ("影像 " + srcName).getBytes(StandardCharsets.UTF_8);
    }

    /** 用 uploadImages 为业务 busCode 上传影像，返回带上传后影像名的 ImageBean */
    protected static List<ImageBean> upload(String busCode, String... srcNames) throws Exception {
        List<ImageBean> images = images(srcNames);
        // uploadImages must set each bean's imageName, because assertSaved later uses it as the
        // file name.
        assertTrue(new UploadImg(BASE + "IImgXmlUpLoadSyn", BASE + "ISerFileUp").uploadImages(images, params(busCode)));
        return images;
    }

    /** 保存到目录 dir 的 download.DownloadImg */
    protected static DownloadImg downloadImg(File dir) {
        return new DownloadImg(dir.getPath(), BASE + "ImageReceive", BASE + "ImageDownLoadServlet");
    }

    /** 用 requestImg 取回业务 busCode 的影像，断言与上传的一致 */
    protected void assertStored(String busCode, List<ImageBean> images) throws Exception {
        File dir = tmp.newFolder();
        assertTrue(downloadImg(dir).requestImg(busCode, "gdxt", "zhye", "root", "001", "gdxt", "gdxt"));
        assertSaved(new File(dir, busCode), images);
    }

    /** 断言目录 dir 中只有这些影像，按影像名保存了各自的内容 */
    protected static void assertSaved(File dir, List<ImageBean> images) throws Exception {
        // Equal counts mean no extra files were saved; if the folder was never created, list()
        // gives null and the test errors.
        assertEquals(images.size(), dir.list().length);
        for (ImageBean image : images) {
            byte[] saved = Files.readAllBytes(new File(dir, image.getImageName()).toPath());
            assertArrayEquals(image.getSrcName(), content(image.getSrcName()), saved);
        }
    }
}
