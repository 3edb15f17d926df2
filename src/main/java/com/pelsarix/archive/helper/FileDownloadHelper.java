/*
 * Caches remote files in an app-private directory. downloadFile returns the absolute path of the
 * named file, fetching it only when no file of that name exists yet, and null on any failure.
 * getFileName gives the part of a path after its last slash, for use as that name.
 */
package com.pelsarix.archive.helper;

import android.content.Context;

import com.pelsarix.archive.util.XMLParser;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileDownloadHelper {
    private static final String TAG = "FileDownloadHelper";
    /**
     * Example: "a/b/icon.png" gives "icon.png"; with no slash lastIndexOf returns -1 and the whole
     * string comes back.
     */
    public static String getFileName(String path){
        return path.substring(path.lastIndexOf("/")+1);
    }
    public static String downloadFile(String filePath,String filePermission,String fileName,Context context){
        try{
            String url=filePath;
            File f = context.getDir(filePermission, Context.MODE_PRIVATE);
            File iconfFile=new File(f, fileName);
            // An existing file is returned as it is, with no check of its contents.
            if(!iconfFile.exists()){
                InputStream inputSream = XMLParser.getXMLStream(url);
                try{
                    FileOutputStream outputStream = new FileOutputStream(iconfFile);
                    try{
                        byte[] buffer = new byte[1024];
                        while(true){
                            int len= inputSream.read(buffer);
                            if(len==-1) break;
                            outputStream.write(buffer,0,len);
                        }
                    }finally{
                        outputStream.close();
                    }
                }catch (Exception e){
                    iconfFile.delete();
                    throw e;
                }finally{
                    inputSream.close();
                }
            }
            return iconfFile.getAbsolutePath();
        }catch (Exception e) {
            AppUtils.handleException(TAG, "downloadFile Exception", e);
        }
        return  null;
    }
}
