package com.norvenex.util;

public class Constant {
    public static final String PAX_SUCCESS = "000000";
}
