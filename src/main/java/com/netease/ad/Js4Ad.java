package com.netease.ad;

/**
 * 供网页脚本调用的对象，以 "JSAD" 之名交给 WebView；目前没有对页面开放的方法
 */
public class Js4Ad {
}
