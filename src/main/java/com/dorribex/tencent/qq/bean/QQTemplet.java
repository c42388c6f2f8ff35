/*
 * Plain public-field holder for the template answer, with the template nested one level down.
 */
package com.dorribex.tencent.qq.bean;

/** The server's share template: the link to share and its text ("#playerId#" marks the player's id). */
public class QQTemplet {
    public Templet templet;

    public static class Templet {
        public String link;
        public String text;
    }
}
