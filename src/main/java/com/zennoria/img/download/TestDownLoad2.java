/*
 * Hand-run entry points against a local image service. main downloads every image listed for one
 * business number into e:/test, inside a folder named after that number. main3 only builds a
 * DownloadImg and a list of two image names.
 */
package com.zennoria.img.download;

import java.util.ArrayList;
import java.util.List;

public class TestDownLoad2 {
    public static void main(String[] args){

        String FILE_SAVE_PATH = "e:/test"; // 本地保存路径
        String IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageReceive";
        String D_IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageDownLoadServlet";

        DownloadImg downloadImg = new DownloadImg(FILE_SAVE_PATH, IMG_URL, D_IMG_URL);
        // The outcome shows only in the log, because the returned flag is not kept.
        downloadImg.requestImg("032901", "gdxt", "zhye", "root", "001", "gdxt", "gdxt");

    }
    public static void main3(String[] args) {
        String FILE_SAVE_PATH = "E:/test"; // 本地保存路径
        String IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageReceive";
        String D_IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageDownLoadServlet";
        DownloadImg s=new DownloadImg(FILE_SAVE_PATH,IMG_URL,D_IMG_URL);
        List<String> list =new ArrayList<String>();
        list.add("ball.jpg");
        list.add("xiaolu.jpg");
    }
}
