package com.norvenex.payment.util;

public class StringSplitter {

    // returns the text between "<splitter>" and the next "</"
    public String split(String line, String splitter){
        return line.split(splitter + ">")[1].split("</")[0];
    }
}
