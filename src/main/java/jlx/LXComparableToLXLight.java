/*
 * Contract for objects that can be compared with lights and that give report information by key.
 */
package jlx;

public interface LXComparableToLXLight {
    LXLight comparableLight();
    int compareToLXLightWithLightListReport(LXComparableToLXLight cmp,LXLightListReport rpt);
    String infoForKey(String key);
    String reportInfoForKey(String key);
}
