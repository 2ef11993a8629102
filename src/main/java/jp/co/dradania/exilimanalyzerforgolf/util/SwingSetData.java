/*
 * Serializable holder for a swing's times and file names; SwgXMLSaxHandler can fill every field
 * except swgFileName.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import java.io.Serializable;

public class SwingSetData implements Serializable {

    public String swgFileName;
    public long addressTimeUs;
    public long topTimeUs;
    public long downTimeUs;
    public long impactTimeUs;
    public long followTimeUs;
    public long bvhOffsetTimeUs;
    public String bvhFileName;

}
