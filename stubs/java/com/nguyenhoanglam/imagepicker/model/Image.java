// Stand-in for the ImagePicker library's Image model: only the element type of lists the app never fills.
package com.nguyenhoanglam.imagepicker.model;

public class Image {
}
