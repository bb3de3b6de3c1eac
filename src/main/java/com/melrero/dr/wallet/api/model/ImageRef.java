/*
 * Refers to an image by id and marks it as already uploaded.
 */
package com.melrero.dr.wallet.api.model;

public class ImageRef {

    public Integer id;

    public Boolean image_is_uploaded;

    public ImageRef(Integer id) {
        this.id = id;
        this.image_is_uploaded = true;
    }

}
