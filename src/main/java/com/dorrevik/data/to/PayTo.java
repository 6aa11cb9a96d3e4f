/*
 * Serializable payment record; only seqId can be read back, and the tests cache one and compare
 * its seqId with the seqId in a returned payment link.
 */
package com.dorrevik.data.to;

import java.io.Serializable;

/**
 * 支付信息.
 */
public class PayTo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 交易流水号.
     */
    private String transNo;

    /**
     * 计费点代码.
     */
    private String dcnPayCode;

    /**
     * 支付序列号.
     */
    private String seqId;

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public void setDcnPayCode(String dcnPayCode) {
        this.dcnPayCode = dcnPayCode;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }
}
