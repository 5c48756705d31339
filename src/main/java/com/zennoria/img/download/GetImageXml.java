/*
 * Hand-run check that fetches the raw image-list reply for one business number from a local
 * service and prints it unparsed.
 */
package com.zennoria.img.download;

public class GetImageXml {

    public static void main(String[] args) {

        String FILE_SAVE_PATH = "d:/test/20210325"; // 本地保存路径
        String IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageReceive";
        String D_IMG_URL = "http://127.0.0.1:7001/YZJImage/ImageDownLoadServlet";
        DownloadImg downloadImg = new DownloadImg(FILE_SAVE_PATH, IMG_URL, D_IMG_URL);

        String xml = downloadImg.reqXML("032512", "gdxt", "khxx", "root", "001", "gdxt","gdxt");
        System.out.println(xml);

    }

}
