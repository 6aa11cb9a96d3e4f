/*
 * Score record whose comma text form and parsing constructor round-trip, as long as the type holds
 * no comma.
 */
package com.velsavio.nativeJNI;

/**
 * A score waiting to be sent to the ranking server. toString() gives "type,name,score", which the
 * String constructor reads back; items are joined with ';' when stored.
 */
public class ScoreItem {

    private String sType;
    private String sName;
    private int iScore;

    public ScoreItem(String type, String name, int score) {
        sType = type;
        sName = name;
        iScore = score;
    }

    /**
     * Example: "coin,a,b,30" parses to type "coin", name "a,b" and score 30. A non-numeric tail
     * makes parseInt throw NumberFormatException.
     */
    public ScoreItem(String item) {
        // the name may hold commas: the type is before the first one, the score after the last
        int first = item.indexOf(',');
        int last = item.lastIndexOf(',');
        sType = item.substring(0, first);
        sName = item.substring(first + 1, last);
        iScore = Integer.parseInt(item.substring(last + 1));
    }

    public String getsType() {
        return sType;
    }

    public String getsName() {
        return sName;
    }

    public int getiScore() {
        return iScore;
    }

    @Override
    public String toString() {
        return sType + "," + sName + "," + iScore;
    }
}
