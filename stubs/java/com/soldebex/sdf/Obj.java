// Stands in for the PDF viewer SDK's SDF Obj (only named by the listeners).
package com.soldebex.sdf;

public class Obj {
}
