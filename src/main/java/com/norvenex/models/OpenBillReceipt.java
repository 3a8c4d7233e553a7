/*
 * Holds one open bill's identity, data table, channel code and assigned employee, a mutable item
 * list that callers fill through getItems, and a comment that starts as an empty string. The total
 * is recomputed from the items on each call, and toString gives the bill type and invoice number
 * that appear in logs and in the printed bill heading.
 */
package com.norvenex.models;

import java.util.ArrayList;

/**
 * An open bill (hold bill, KOT, customer order or e-commerce order) with its items. Data table 0 is
 * a new e-commerce order not yet accepted; e-commerce orders carry their channel code.
 */
public class OpenBillReceipt {

    private final String mainInvoiceNumber, billType, eComChannelChannelCode;
    private final int dataTable;
    private final Employee employeeAssigned;
    private final ArrayList<Receipt1.CartItem> items = new ArrayList<>();
    private String comment = "";

    public OpenBillReceipt(String mainInvoiceNumber, String billType, int dataTable, String eComChannelChannelCode, String employeeId) {
        this.mainInvoiceNumber = mainInvoiceNumber;
        this.billType = billType;
        this.dataTable = dataTable;
        // Null channel code and employee id become empty strings, so their getters never return
        // null; the employee's name is always empty here.
        this.eComChannelChannelCode = eComChannelChannelCode == null ? "" : eComChannelChannelCode;
        this.employeeAssigned = new Employee(employeeId == null ? "" : employeeId, "");
    }

    public String getMainInvoiceNumber() {
        return mainInvoiceNumber;
    }

    public String getBillType() {
        return billType;
    }

    public int getDataTable() {
        return dataTable;
    }

    public String geteComChannelChannelCode() {
        return eComChannelChannelCode;
    }

    public Employee getEmployeeAssigned() {
        return employeeAssigned;
    }

    public ArrayList<Receipt1.CartItem> getItems() {
        return items;
    }

    public double getTotal() {
        double total = 0;
        // An unrounded sum: 2 x 1.50 plus 1 x 3.00 gives 6.0.
        for (Receipt1.CartItem item : items) total += item.qty * item.price;
        return total;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        return billType + " " + mainInvoiceNumber;
    }
}
