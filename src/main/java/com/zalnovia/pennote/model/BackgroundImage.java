package com.zalnovia.pennote.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One background of the catalogue. The downloaded picture is kept in the application's private
 * files under a name built from the id, so a catalogue item and the stored record of the same
 * background share one file.
 */
@Root(name = "background", strict = false)
public class BackgroundImage implements Serializable {

    private static final String FILE_PREFIX = "background_";

    /**
     * The catalogue's id, which is also the BG_ID key of the stored record. So this is not an
     * {@link Identifiable}: an insert must not write the row id (a Long) into it.
     */
    @Element(name = "id") private Integer id;

    @Element(name = "name", required = false) private String name;

    @Element(name = "price", required = false) private long price;

    /**
     * Path of the full picture under /ccard on the server (BackgroundDownloadTask); a purchase
     * sets it from the download link.
     */
    @Element(name = "full_url", required = false) private String fullURL;

    @Element(name = "preview_url", required = false) private String previewURL;

    /**
     * The preview picture. It is not serialized, so it is null after the object is passed in an
     * intent.
     */
    private transient Bitmap image;

    public BackgroundImage() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public String getFullURL() {
        return fullURL;
    }

    public void setFullURL(String fullURL) {
        this.fullURL = fullURL;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Id 7 gives "background_7".
     */
    private String getFileName() {
        return FILE_PREFIX + getId();
    }

    /**
     * Opens the downloaded picture. The caller closes the stream.
     *
     * @throws FileNotFoundException when the picture has not been downloaded yet.
     */
    public FileInputStream openToRead(Context context) throws FileNotFoundException {
        return context.openFileInput(getFileName());
    }

    /**
     * Creates or truncates the local file of the picture. The caller closes the stream.
     */
    public FileOutputStream openToWrite(Context context) throws FileNotFoundException {
        return context.openFileOutput(getFileName(), Context.MODE_PRIVATE);
    }

}
