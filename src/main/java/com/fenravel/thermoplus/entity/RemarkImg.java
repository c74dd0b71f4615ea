/*
 * Links an image file name to a history record through historyID and carries its own nullable
 * remarkImgID.
 */
package com.fenravel.thermoplus.entity;

public class RemarkImg {
    private Long remarkImgID;
    private long historyID;
    private String imgName;

    public RemarkImg(Long remarkImgID, long historyID, String imgName) {
        this.remarkImgID = remarkImgID;
        this.historyID = historyID;
        this.imgName = imgName;
    }

    /**
     * Leaves remarkImgID null, while the primitive historyID must always be given.
     */
    public RemarkImg(long historyID, String imgName) {
        this.historyID = historyID;
        this.imgName = imgName;
    }

    public RemarkImg() {
    }

    public Long getRemarkImgID() {
        return remarkImgID;
    }

    public void setRemarkImgID(Long remarkImgID) {
        this.remarkImgID = remarkImgID;
    }

    public long getHistoryID() {
        return historyID;
    }

    public void setHistoryID(long historyID) {
        this.historyID = historyID;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
}
