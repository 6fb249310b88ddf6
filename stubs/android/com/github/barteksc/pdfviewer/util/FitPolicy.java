/* Stand-in for the com.github.barteksc android-pdf-viewer library (not to be had here): only the members the app calls. */
package com.github.barteksc.pdfviewer.util;

/** How a page is scaled into the view: the code asks for BOTH, the whole page in view. */
public enum FitPolicy {
    BOTH
}
