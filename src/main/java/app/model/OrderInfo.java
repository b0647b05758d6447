/*
 * Mutable order record: the constructor fixes id, name and code, while date, note, remark, sign
 * and the short status, type and mode codes are set afterwards. Beyond plain accessors it derives
 * one status string from the status, the type and a caller-supplied flag.
 */
package app.model;

import java.util.Date;

public class OrderInfo {

    private String code;
    private Date date;
    private String id;
    private String name;
    private String note;
    private String remark;
    private String sign;
    private short status;
    private short type;
    private short mode;

    public OrderInfo(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    /**
     * Status 1 or 2 gives HAS_ORDER_AI whatever the flag; otherwise NO_SUPPORT_AI when onlyDeliver
     * is false or type is 0, else NO_ORDER_AI. For example status 0, type 1 and onlyDeliver true
     * give NO_ORDER_AI, while type 0 gives NO_SUPPORT_AI.
     */
    public String getAiStatus(boolean onlyDeliver) {
        return (getStatus() == 1 || getStatus() == 2) ? "HAS_ORDER_AI" : (!onlyDeliver || getType() == 0) ? "NO_SUPPORT_AI" : "NO_ORDER_AI";
    }

    public String getSign() {
        return this.sign;
    }

    public Date getDate() {
        return this.date;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getNote() {
        return this.note;
    }

    public String getId() {
        return this.id;
    }

    public short getType() {
        return this.type;
    }

    public short getStatus() {
        return this.status;
    }

    public short getMode() {
        return this.mode;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }
}
