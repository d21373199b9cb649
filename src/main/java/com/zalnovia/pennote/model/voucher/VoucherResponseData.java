/*
 * Holds the voucher server's XML reply. The Simple XML framework fills it through the field
 * annotations, and code reads it only through the getters. Because the root mapping is not strict,
 * unknown elements are skipped. Every element except status may be absent, which leaves that field
 * null, so callers must null-check the Integer amounts before unboxing them.
 */
package com.zalnovia.pennote.model.voucher;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "voucher", strict = false)
public class VoucherResponseData {

    /**
     * Code value a caller can compare with getStatus() to detect success; this class never
     * compares it itself.
     */
    public static final String RESULT_SUCCESS = "00";

    @Element(name = "merchantid", required = false) private String merchantId;

    @Element(name = "customerid", required = false) private String customerId;

    @Element(name = "trxno", required = false) private String transactionNumber;

    @Element(name = "trxdate", required = false) private String transactionDate;

    @Element(name = "orderamount", required = false) private Integer orderAmount;

    @Element(name = "voucheramount", required = false) private Integer voucherAmount;

    @Element(name = "balance", required = false) private Integer balance;

    /**
     * The only required element: if status is missing, the Simple XML read fails, and
     * VoucherValidationRequest reports that as a NetworkException.
     */
    @Element(name = "status") private String status;

    @Element(name = "status_desc", required = false) private String statusDescription;

    @Element(name = "download_link", required = false) private String downloadLink;

    /**
     * The no-argument constructor lets the Persister create the object before it sets the fields
     * by reflection.
     */
    public VoucherResponseData() {
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public Integer getOrderAmount() {
        return orderAmount;
    }

    public Integer getVoucherAmount() {
        return voucherAmount;
    }

    public Integer getBalance() {
        return balance;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    /**
     * Prints every field, with null fields shown as "null"; string fields are quoted and the
     * integer amounts are not.
     */
    @Override public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VoucherResponseData");
        sb.append("{merchantId='").append(merchantId).append('\'');
        sb.append(", customerId='").append(customerId).append('\'');
        sb.append(", transactionNumber='").append(transactionNumber).append('\'');
        sb.append(", transactionDate='").append(transactionDate).append('\'');
        sb.append(", orderAmount=").append(orderAmount);
        sb.append(", voucherAmount=").append(voucherAmount);
        sb.append(", balance=").append(balance);
        sb.append(", status='").append(status).append('\'');
        sb.append(", statusDescription='").append(statusDescription).append('\'');
        sb.append(", downloadLink='").append(downloadLink).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
