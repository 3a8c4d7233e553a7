package com.norvenex.adapter;

/**
 * A row of the printer table: a printer's role (printerType, e.g. Constant.receipts_printer), how it is
 * reached ("Wifi", "Network", "Bluetooth" or "USB") and how it prints.
 */
public class ExternalPrinterAdapter {

    public int printerType;
    private final String printerConnectionMethod;
    /** IP address of a network printer, MAC address of a Bluetooth one. */
    public String deviceAddress;
    /** UsbDevice.getDeviceId() of a USB printer. */
    public int deviceId;
    /** 0 text, else graphic. */
    public int textOrGraphic;
    /** 2: receipts print with the styled (formatted) header. */
    public int isStyledHeaderReceiptEnable;
    /** 2: kitchen orders print with the styled (formatted) header. */
    public int isStyledKOTEnable;
    /** Graphic printing: 0 as one big image, else through the formatted print job. */
    public int printingMethod;
    /** 1: 58 mm paper, else 80 mm. */
    public int paperSize;

    public ExternalPrinterAdapter(int printerType, String printerConnectionMethod, String deviceAddress) {
        this.printerType = printerType;
        this.printerConnectionMethod = printerConnectionMethod;
        this.deviceAddress = deviceAddress;
    }

    public String getPrinterConnectionMethod() {
        return printerConnectionMethod;
    }
}
