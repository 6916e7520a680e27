// Stands in for the PDF viewer SDK's ToolDescriptor (only its class loader is used).
package com.soldebex.pdf.tools;

public class ToolDescriptor {
}
