/*
 * Asks the voucher server to verify a voucher code for an order by POSTing a signed XML document
 * to a separate port. The constructor builds the whole body up front: it fills a
 * VoucherRequestData with the VERIFY command, customer, product and two timestamps taken from one
 * moment, signs it with VoucherUtil, and serialises it. After sending, decodeEntity reads the
 * reply as text and maps it to VoucherResponseData. Construction throws NetworkException if
 * signing or serialising fails.
 */
package com.zalnovia.pennote.protocol;

import android.util.Log;

import com.zalnovia.pennote.Constants;
import com.zalnovia.pennote.model.voucher.VoucherRequestData;
import com.zalnovia.pennote.model.voucher.VoucherResponseData;
import com.zalnovia.pennote.network.AbstractHTTPRequest;
import com.zalnovia.pennote.network.NetworkException;
import com.zalnovia.pennote.network.PostRequestParams;
import com.zalnovia.pennote.util.VoucherUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class VoucherValidationRequest extends AbstractHTTPRequest<VoucherResponseData> {

    private static final String LOG_TAG = VoucherValidationRequest.class.getName();

    public VoucherValidationRequest(String accountName, Integer orderAmount, String voucherCode,
            String productName, String productId) throws NetworkException {
        super(new VoucherValidationRequestParams(accountName,
                                                 orderAmount,
                                                 voucherCode,
                                                 productName,
                                                 productId));
    }

    /**
     * Overrides only the port; the host still comes from the base class.
     */
    @Override public Integer getDestinationPort() {
        return Constants.DESTINATION_VOUCHER_API_PORT;
    }

    @Override public void decodeEntity(InputStream entity) throws NetworkException {
        try {
            Serializer serializer = new Persister();
            // Lines are joined without separators, so the parser receives the whole reply as one
            // line; the reader uses the platform default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(entity));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            Log.d(LOG_TAG, response.toString());
            result = serializer.read(VoucherResponseData.class, response.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new NetworkException("Load Applications Configuration. Bad response.");
        }
    }

    private static class VoucherValidationRequestParams implements PostRequestParams {

        /**
         * Both formats are applied to the same Date, so the transaction number is the date text
         * with its separators removed.
         */
        private static final SimpleDateFormat TRANSACTION_NUMBER_FORMAT =
                new SimpleDateFormat("yyyyMMddhhmmss");

        private static final SimpleDateFormat TRANSACTION_DATE_FORMAT =
                new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        private String bodyRequest;

        private VoucherValidationRequestParams(String accountName, Integer orderAmount,
                String voucherCode, String productName, String productId) throws NetworkException {
            Date currentDate = new Date();
            VoucherRequestData requestData = new VoucherRequestData();
            requestData.setCommand("VERIFY");
            requestData.setMerchantId("YOUR_MERCHANT_ID");
            requestData.setCustomerId(accountName);
            requestData.setCustomerName(accountName);
            requestData.setTransactionNumber(TRANSACTION_NUMBER_FORMAT.format(currentDate));
            requestData.setTransactionDate(TRANSACTION_DATE_FORMAT.format(currentDate));
            requestData.setOrderAmount(orderAmount);
            // A null code is sent as "0", so the signature is computed over a non-null code.
            requestData.setVoucherCode(voucherCode == null ? "0" : voucherCode);
            // Joins id and name with a hyphen; for example, id "7" and name "Sea" give "7-Sea",
            // and a null part appears as "null".
            requestData.setProductName(productId + '-' + productName);
            requestData.setQuantity(1);
            requestData.setDescription("Memo Background BGID=" + productId);

            try {
                // The inputs are merchant id, transaction number, key, amount as text, voucher
                // code and date, in that order; all the setters above must run first, and a null
                // amount becomes "null".
                String signature = VoucherUtil.getSignature(requestData.getMerchantId(),
                                                            requestData.getTransactionNumber(),
                                                            "YOUR_VOUCHER_SECRET_KEY",
                                                            String.valueOf(requestData.getOrderAmount()),
                                                            requestData.getVoucherCode(),
                                                            requestData.getTransactionDate());
                requestData.setSignature(signature);
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                throw new NetworkException("Signature is not constructed.");
            }

            Log.d(LOG_TAG, requestData.toString());

            try {
                StringWriter sw = new StringWriter();
                Serializer serializer = new Persister();
                // Serialised once here; getRequestBody returns this same string on every call.
                serializer.write(requestData, sw);
                bodyRequest = sw.toString();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                throw new NetworkException("Incorrect request body.");
            }
        }

        @Override public String getUri() {
            // Relative path; the sender pairs it with the host and the voucher port.
            return "/voucher/verifyvoucher.asp";
        }

        @Override public String getContentType() {
            return "text/plain";
        }

        @Override public String getRequestBody() {
            return bodyRequest;
        }
    }
}
