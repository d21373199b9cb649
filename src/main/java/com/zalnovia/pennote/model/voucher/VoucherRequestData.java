/*
 * A Simple XML bean that maps to a <voucher> element with twelve child elements, one per field,
 * named by each @Element. The caller fills it through the setters before it is serialized. The
 * getters read back only the merchant id, transaction number and date, order amount and voucher
 * code. toString lists every field for logging.
 */
package com.zalnovia.pennote.model.voucher;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root's strict defaults to true, so reading a voucher element that holds a child not declared
 * here fails. The elements are required by Simple's default, so a read also fails when any of the
 * twelve is missing.
 */
@Root(name = "voucher")
public class VoucherRequestData {

    @Element(name = "command") private String command;

    @Element(name = "merchantid") private String merchantId;

    @Element(name = "customerid") private String customerId;

    @Element(name = "customername") private String customerName;

    @Element(name = "trxno") private String transactionNumber;

    @Element(name = "trxdate") private String transactionDate;

    /**
     * The amount and the quantity are Integer rather than int, so they stay null until set instead
     * of defaulting to 0.
     */
    @Element(name = "orderamount") private Integer orderAmount;

    @Element(name = "vouchercode") private String voucherCode;

    @Element(name = "productname") private String productName;

    @Element(name = "quantity") private Integer quantity;

    @Element(name = "description") private String description;

    @Element(name = "signature") private String signature;

    /**
     * Simple needs this no-argument constructor to build the object when reading XML.
     */
    public VoucherRequestData() {
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public Integer getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * String fields are printed in single quotes and the two numbers without them. A field never
     * set shows as null, so a command of "pay" prints as command='pay' and an unset quantity
     * prints as quantity=null.
     */
    @Override public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VoucherRequestData");
        sb.append("{command='").append(command).append('\'');
        sb.append(", merchantId='").append(merchantId).append('\'');
        sb.append(", customerId='").append(customerId).append('\'');
        sb.append(", customerName='").append(customerName).append('\'');
        sb.append(", transactionNumber='").append(transactionNumber).append('\'');
        sb.append(", transactionDate='").append(transactionDate).append('\'');
        sb.append(", orderAmount=").append(orderAmount);
        sb.append(", voucherCode='").append(voucherCode).append('\'');
        sb.append(", productName='").append(productName).append('\'');
        sb.append(", quantity=").append(quantity);
        sb.append(", description='").append(description).append('\'');
        sb.append(", signature='").append(signature).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
