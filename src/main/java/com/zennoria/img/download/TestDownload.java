/*
 * Hand-run timing check. It looks up one image's relative download path by its source name, saves
 * the image under a new name in a local folder, and prints the URL, the elapsed whole seconds and
 * the result.
 */
package com.zennoria.img.download;

import java.util.Map;

public class TestDownload {
    public static void main(String[] args) {
        String FILE_SAVE_PATH = ""; // 本地保存路径
        String IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageReceive";
        String D_IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageDownLoadServlet";
        DownloadImg downloadImg = new DownloadImg(FILE_SAVE_PATH, IMG_URL, D_IMG_URL);
        long start = System.currentTimeMillis();
        Map<String, String> map=downloadImg.requestImgNameUrls("032901", "gdxt", "zhye", "", "", "gdxt", "gdxt");
        // get returns null when the reply listed no image whose source name is 1.png.
        String url=map.get("1.png");
        System.out.println("url:" +url);
        String path="E://test//";
        boolean flag = downloadImg.downImg(url,path,"2.png");
        long end = System.currentTimeMillis();
        // Integer division truncates to whole seconds; for example, 2500 ms prints 2.
        System.out.println("下载用时秒："+(end-start)/1000);
        System.out.println("flag:" +flag);

    }
}
