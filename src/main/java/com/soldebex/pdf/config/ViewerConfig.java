package com.soldebex.pdf.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds the viewing, navigation and tool options of a PDF viewer.
 */
public class ViewerConfig implements Parcelable {

    /**
     * Every show and allow flag defaults to true. A ViewerConfig built with no setters therefore
     * shows and allows everything, apart from debugMode and readOnly, which default to false.
     */
    private boolean showThumbnails = true;
    private boolean showBookmarks = true;
    private boolean showOutline = true;
    private boolean showSearch = true;
    private boolean showPrint = true;
    private boolean showShare = true;
    private boolean showSettings = true;
    private boolean showNavigation = true;
    private String title;
    private boolean allowAnnotations = true;
    private boolean allowForms = true;
    private boolean allowSigning = true;
    private boolean allowZoom = true;
    private boolean allowRotate = true;
    private boolean allowSelect = true;
    private boolean allowCopy = true;
    private boolean allowSave = true;
    private boolean allowReflow = true;
    private boolean allowPan = true;
    private boolean allowRulers = true;
    private boolean allowFullscreen = true;
    private boolean debugMode = false;
    private boolean readOnly = false;

    private ToolbarConfig toolbarConfig;
    /**
     * The default page mode is 0. It is not set by the Builder and travels through the Parcel as
     * an int.
     */
    private int pageMode = 0;

    private ToolManagerBuilder callback;
    private String filePath;
    private String fileName;
    private String password;
    private boolean showToolbar = true;
    private boolean showPageNumbers = true;
    /**
     * With no initializer this field defaults to false, unlike showToolbar and showPageNumbers,
     * which default to true.
     */
    private boolean keepScreenOn;

    public ViewerConfig() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The Parcel has no field names,
     * so adding, removing or reordering a field on one side only shifts every later read onto the
     * wrong bytes.
     */
    protected ViewerConfig(Parcel in) {
        // Each boolean travels as one byte. Any nonzero byte reads back as true, matching the 1 or
        // 0 that writeToParcel emits.
        showThumbnails = in.readByte() != 0;
        showBookmarks = in.readByte() != 0;
        showOutline = in.readByte() != 0;
        showSearch = in.readByte() != 0;
        showPrint = in.readByte() != 0;
        showShare = in.readByte() != 0;
        showSettings = in.readByte() != 0;
        showNavigation = in.readByte() != 0;
        // readString may return null here, because writeString accepts a null title and the title
        // field has no default.
        title = in.readString();
        allowAnnotations = in.readByte() != 0;
        allowForms = in.readByte() != 0;
        allowSigning = in.readByte() != 0;
        allowZoom = in.readByte() != 0;
        allowRotate = in.readByte() != 0;
        allowSelect = in.readByte() != 0;
        allowCopy = in.readByte() != 0;
        allowSave = in.readByte() != 0;
        allowReflow = in.readByte() != 0;
        allowPan = in.readByte() != 0;
        allowRulers = in.readByte() != 0;
        allowFullscreen = in.readByte() != 0;
        debugMode = in.readByte() != 0;
        readOnly = in.readByte() != 0;
        // The class loader of ToolbarConfig is passed so the nested Parcelable can be rebuilt. A
        // null toolbarConfig written on the other side comes back as null.
        toolbarConfig = in.readParcelable(ToolbarConfig.class.getClassLoader());
        pageMode = in.readInt();
        // The callback must itself be Parcelable to cross a Parcel. It is restored with its own
        // class loader, just as toolbarConfig is.
        callback = in.readParcelable(ToolManagerBuilder.class.getClassLoader());
        filePath = in.readString();
        fileName = in.readString();
        // The password is carried in the Parcel as plain string data, like filePath and fileName.
        password = in.readString();
        // These three booleans come last because they are also written last. New fields should be
        // appended at the end on both sides to keep the two orders matched.
        showToolbar = in.readByte() != 0;
        showPageNumbers = in.readByte() != 0;
        keepScreenOn = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract. The system finds the CREATOR field by name to rebuild a
     * ViewerConfig from a Parcel.
     */
    public static final Parcelable.Creator<ViewerConfig> CREATOR = new Parcelable.Creator<ViewerConfig>() {
        @Override
        public ViewerConfig createFromParcel(Parcel pc) {
            return new ViewerConfig(pc);
        }

        @Override
        public ViewerConfig[] newArray(int size) {
            // Returns an array of nulls with the requested length. Elements are filled in later by
            // createFromParcel.
            return new ViewerConfig[size];
        }
    };

    public String getPassword() {
        return password;
    }

    public boolean isShowToolbar() {
        return showToolbar;
    }

    public boolean isShowPageNumbers() {
        return showPageNumbers;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * The Builder writes straight into a single ViewerConfig that it creates up front. Fields it
     * never sets keep the defaults declared on ViewerConfig.
     */
    public static class Builder {
        /**
         * This one instance is shared by every setter call and returned by build().
         */
        private ViewerConfig config = new ViewerConfig();

        /**
         * Sets the toolbar configuration.
         * @param config A {@link ToolbarConfig} object
         * @return {@link ViewerConfig.Builder} instance
         */
        public Builder setToolbarConfig(ToolbarConfig config) {
            // Stores the reference as given, so later changes to that ToolbarConfig show through
            // this config. Null is accepted and leads to a null written to the Parcel.
            this.config.toolbarConfig = config;
            return this;
        }

        /**
         * Sets the {@link ToolManagerBuilder} object.
         * @param builder A {@link ToolManagerBuilder} object.
         * @return {@link ViewerConfig.Builder} instance
         */
        public Builder setCallback(ToolManagerBuilder builder) {
            // Stores the reference as given. Because writeToParcel writes it with writeParcelable,
            // the builder must be Parcelable for the config to be passed through a Parcel.
            config.callback = builder;
            return this;
        }

        /**
         * Sets the visibility of the thumbnail viewing menu button.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowThumbnails(boolean enabled) {
            config.showThumbnails = enabled;
            return this;
        }

        /**
         * Returns constructed {@link ViewerConfig} instance.
         * @return {@link ViewerConfig} instance
         */
        public ViewerConfig build() {
            // Returns the same instance each time rather than a copy. Setters called after build()
            // still change a config that was already handed out, and calling build() twice gives
            // the same object.
            return config;
        }

        /**
         * Sets the visibility of the bookmark viewing menu button.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowBookmarks(boolean enabled) {
            config.showBookmarks = enabled;
            return this;
        }

        /**
         * Sets the visibility of the outline list viewing menu button.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowOutline(boolean enabled) {
            config.showOutline = enabled;
            return this;
        }

        /**
         * Sets the visibility of this PDF viewer's option to search inside the current loaded document.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowSearch(boolean enabled) {
            config.showSearch = enabled;
            return this;
        }

        /**
         * Sets the visibility of this PDF viewer's print menu button.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowPrint(boolean enabled) {
            config.showPrint = enabled;
            return this;
        }

        /**
         * Sets the visibility of this PDF viewer's share menu button.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowShare(boolean enabled) {
            config.showShare = enabled;
            return this;
        }

        /**
         * Sets the visibility of this PDF viewer's settings menu button.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowSettings(boolean enabled) {
            config.showSettings = enabled;
            return this;
        }

        /**
         * Sets the visibility of this PDF viewer's previous and next page buttons.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowNavigation(boolean enabled) {
            config.showNavigation = enabled;
            return this;
        }

        /**
         * Allows annotating inside this PDF viewer.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowAnnotations(boolean enabled) {
            config.allowAnnotations = enabled;
            return this;
        }

        /**
         * Allows the user to fill out forms inside the current loaded document.
         * This is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowForms(boolean enabled) {
            config.allowForms = enabled;
            return this;
        }

        /**
         * Allows this viewer to have signing capabilities.
         * This is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowSigning(boolean enabled) {
            config.allowSigning = enabled;
            return this;
        }

        /**
         * Allows the user to zoom into the document.
         * This is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowZoom(boolean enabled) {
            config.allowZoom = enabled;
            return this;
        }

        /**
         * Allows the user to rotate the pages inside the viewer.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowRotate(boolean enabled) {
            config.allowRotate = enabled;
            return this;
        }

        /**
         * Allows the user to select content inside the view.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowSelect(boolean enabled) {
            config.allowSelect = enabled;
            return this;
        }

        /**
         * Allows the user to copy text from the view.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowCopy(boolean enabled) {
            config.allowCopy = enabled;
            return this;
        }

        /**
         * Allows the user to save the current edited document.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowSave(boolean enabled) {
            config.allowSave = enabled;
            return this;
        }

        /**
         * Sets the visibility of page numbers.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setShowPageNumbers(boolean enabled) {
            config.showPageNumbers = enabled;
            return this;
        }

        /**
         * Allows the user to use reflow mode.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowReflow(boolean enabled) {
            config.allowReflow = enabled;
            return this;
        }

        /**
         * Allows the user to pan anywhere in the document.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowPan(boolean enabled) {
            config.allowPan = enabled;
            return this;
        }

        /**
         * Allows the user to use rulers.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowRulers(boolean enabled) {
            config.allowRulers = enabled;
            return this;
        }

        /**
         * Allows the user to view in fullscreen mode.
         * This option is enabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setAllowFullscreen(boolean enabled) {
            config.allowFullscreen = enabled;
            return this;
        }

        /**
         * Debug mode.
         * This option is disabled by default.
         * @param enabled <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setDebugMode(boolean enabled) {
            config.debugMode = enabled;
            return this;
        }

        /**
         * Readonly mode, no editing.
         * This option is disabled by default.
         * @param readOnly <code>boolean</code> value indicating true or false.
         * @return {@link Builder} instance
         */
        public Builder setReadOnly(boolean readOnly) {
            // Sets only the readOnly flag. The separate allow flags, such as annotations, forms,
            // signing and save, are left unchanged.
            config.readOnly = readOnly;
            return this;
        }
    }

    public boolean isShowThumbnails() {
        return showThumbnails;
    }

    public boolean isShowBookmarks() {
        return showBookmarks;
    }

    public boolean isShowOutline() {
        return showOutline;
    }

    public boolean isShowSearch() {
        return showSearch;
    }

    public boolean isShowPrint() {
        return showPrint;
    }

    public boolean isShowShare() {
        return showShare;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    /**
     * Returns 0 because no field needs the file descriptor flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isShowNavigation() {
        return showNavigation;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllowAnnotations() {
        return allowAnnotations;
    }

    public boolean isAllowForms() {
        return allowForms;
    }

    public boolean isAllowSigning() {
        return allowSigning;
    }

    public boolean isAllowZoom() {
        return allowZoom;
    }

    public boolean isAllowRotate() {
        return allowRotate;
    }

    public boolean isAllowSelect() {
        return allowSelect;
    }

    public boolean isAllowCopy() {
        return allowCopy;
    }

    public boolean isAllowSave() {
        return allowSave;
    }

    public boolean isAllowReflow() { return allowReflow; }

    public boolean isAllowPan() { return allowPan; }

    public boolean isAllowRulers() { return allowRulers; }

    public boolean isAllowFullscreen() { return allowFullscreen; }

    public boolean isDebugMode() { return debugMode; }

    public boolean isReadOnly() {
        return readOnly;
    }

    public ToolbarConfig getToolbarConfig() {
        return toolbarConfig;
    }

    public int getPageMode() {
        return pageMode;
    }

    /**
     * The write order must mirror the Parcel constructor field for field. Its order, not the order
     * of the field declarations, defines the wire layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are encoded as a single byte, 1 for true and 0 for false, because Parcel's
        // boolean support is not used here.
        dest.writeByte((byte) (showThumbnails ? 1 : 0));
        dest.writeByte((byte) (showBookmarks ? 1 : 0));
        dest.writeByte((byte) (showOutline ? 1 : 0));
        dest.writeByte((byte) (showSearch ? 1 : 0));
        dest.writeByte((byte) (showPrint ? 1 : 0));
        dest.writeByte((byte) (showShare ? 1 : 0));
        dest.writeByte((byte) (showSettings ? 1 : 0));
        dest.writeByte((byte) (showNavigation ? 1 : 0));
        // writeString accepts null, so a title that was never set round-trips as null.
        dest.writeString(title);
        dest.writeByte((byte) (allowAnnotations ? 1 : 0));
        dest.writeByte((byte) (allowForms ? 1 : 0));
        dest.writeByte((byte) (allowSigning ? 1 : 0));
        dest.writeByte((byte) (allowZoom ? 1 : 0));
        dest.writeByte((byte) (allowRotate ? 1 : 0));
        dest.writeByte((byte) (allowSelect ? 1 : 0));
        dest.writeByte((byte) (allowCopy ? 1 : 0));
        dest.writeByte((byte) (allowSave ? 1 : 0));
        dest.writeByte((byte) (allowReflow ? 1 : 0));
        dest.writeByte((byte) (allowPan ? 1 : 0));
        dest.writeByte((byte) (allowRulers ? 1 : 0));
        dest.writeByte((byte) (allowFullscreen ? 1 : 0));
        dest.writeByte((byte) (debugMode ? 1 : 0));
        dest.writeByte((byte) (readOnly ? 1 : 0));
        // The flags are passed on to the nested Parcelable so it sees the same write context as
        // this object.
        dest.writeParcelable(toolbarConfig, flags);
        // pageMode is written between the two Parcelables, and the constructor reads it at that
        // same position.
        dest.writeInt(pageMode);
        dest.writeParcelable(callback, flags);
        dest.writeString(filePath);
        dest.writeString(fileName);
        // Sent as is. Whatever receives this Parcel can read the password.
        dest.writeString(password);
        dest.writeByte((byte) (showToolbar ? 1 : 0));
        dest.writeByte((byte) (showPageNumbers ? 1 : 0));
        // keepScreenOn is the final field. Anything appended after it must also be read after it
        // in the constructor.
        dest.writeByte((byte) (keepScreenOn ? 1 : 0));
    }

    public ToolManagerBuilder getCallback() {
        return callback;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
