/*
 * Checks the protocol requests' XML in both directions without a network. It covers the body the
 * voucher request writes and its signature, and how the backgrounds and voucher requests read
 * answers handed to decodeEntity from in-memory streams, including refusal of malformed ones.
 */
package com.zalnovia.pennote.protocol;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.model.voucher.VoucherResponseData;
import com.zalnovia.pennote.network.NetworkException;
import com.zalnovia.pennote.network.PostRequestParams;
import com.zalnovia.pennote.util.VoucherUtil;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ProtocolXmlTest extends AppTestCase {

    /**
     * Wraps the text as the UTF-8 byte stream that decodeEntity reads.
     */
    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String element(String body, String name) {
        // The lazy group takes only the first element of that name, and the dot does not cross
        // newlines, so the tag must be unnested and on one line; a missing tag fails an assertion
        // named after it.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(body);
        assertTrue(name, m.find());
        return m.group(1);
    }

    @Test
    public void theVoucherRequestIsWrittenAsXmlWithItsSignature() throws Exception {
        // A null voucher code is written as 0, and the product name joins the background id and
        // name as 3-Blue.
        String body = ((PostRequestParams) new VoucherValidationRequest("ann@mail.example", 5000, null,
                "Blue", "3").getRequestParams()).getRequestBody();

        assertTrue(body.startsWith("<voucher>"));
        assertEquals("VERIFY", element(body, "command"));
        assertEquals("ann@mail.example", element(body, "customerid"));
        assertEquals("0", element(body, "vouchercode"));
        assertEquals("3-Blue", element(body, "productname"));
        assertEquals("Memo Background BGID=3", element(body, "description"));
        // The signature is recomputed from the body's own merchant id, transaction number and
        // date, so the check holds whatever values those generated fields take; 5000 and 0 match
        // the amount passed in and the value written above.
        assertEquals(VoucherUtil.getSignature(element(body, "merchantid"), element(body, "trxno"),
                "YOUR_VOUCHER_SECRET_KEY", "5000", "0", element(body, "trxdate")), element(body, "signature"));
    }

    @Test
    public void answersAreReadFromXmlAndBadOnesRefused() throws Exception {
        BackgroundsRequest catalogue = new BackgroundsRequest();
        // One background element yields one list entry; the id is read as an Integer and the price
        // as an int, and both URLs are kept as given, relative or absolute.
        catalogue.decodeEntity(xml("<memo><background><id>7</id><name>Sky</name><price>5000</price>"
                + "<full_url>sky.png</full_url><preview_url>http://h/p.png</preview_url></background></memo>"));
        BackgroundImage sky = catalogue.getResult().getList().get(0);
        assertEquals(Integer.valueOf(7), sky.getId());
        assertEquals("Sky", sky.getName());
        assertEquals(5000, sky.getPrice());
        assertEquals("sky.png", sky.getFullURL());
        assertEquals("http://h/p.png", sky.getPreviewURL());

        VoucherValidationRequest voucher = new VoucherValidationRequest("ann@mail.example", 5000, "1", "Sky", "7");
        // Newlines and an unknown empty element around the known fields are ignored rather than
        // refused.
        voucher.decodeEntity(xml("<voucher>\n<customerid>ann@mail.example</customerid><balance>45000</balance>"
                + "<status>00</status><download_link>sky.png</download_link><other/>\n</voucher>"));
        VoucherResponseData answer = voucher.getResult();
        assertEquals("00", answer.getStatus());
        assertEquals(Integer.valueOf(45000), answer.getBalance());
        assertEquals("sky.png", answer.getDownloadLink());

        // Text that is not XML must fail as a NetworkException, not as a parser exception.
        assertThrows(NetworkException.class, () -> catalogue.decodeEntity(xml("not xml")));
        // A voucher answer holding only a balance is refused as well, so parsing needs more than
        // well-formed XML.
        assertThrows(NetworkException.class,
                () -> voucher.decodeEntity(xml("<voucher><balance>1</balance></voucher>")));
    }
}
