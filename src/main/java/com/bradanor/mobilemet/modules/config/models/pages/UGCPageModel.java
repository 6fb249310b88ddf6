package com.bradanor.mobilemet.modules.config.models.pages;

/** The photo submission page: the text shown above its choices. */
public class UGCPageModel extends PageModel {
    public String info;
}
