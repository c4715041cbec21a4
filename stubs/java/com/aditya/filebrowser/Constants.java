// Stand-in for the FileBrowser library's constants: the selection mode passed to FileChooser.
package com.aditya.filebrowser;

public class Constants {
    public enum SELECTION_MODES { SINGLE_SELECTION }
}
