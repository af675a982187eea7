/*
 * Reads a whole text file into one string, ending every line, the last included, with "\r\n". Any
 * exception ends reading and returns what was gathered so far, which is empty if opening fails.
 */
package com.evdario.tool;

import java.io.BufferedReader;
import java.io.FileReader;

public class TextFileReader {


    public static String getText(String file) {
        String content = "";
        try {
            //读取文件操作：
            FileReader fr = new FileReader(file);//读入文件
            BufferedReader br = new BufferedReader(fr);
            //连续读取文件文本内容，直到文件结尾
            String line = br.readLine();
            while (line != null) {
                // Original line endings are replaced by "\r\n", and content grows by repeated
                // concatenation.
                content += line + "\r\n";
                line = br.readLine();
            }
            //关闭文件
            br.close();
            fr.close();
            return content;

        } catch (Exception e) {

        }
        return content;


    }
}
