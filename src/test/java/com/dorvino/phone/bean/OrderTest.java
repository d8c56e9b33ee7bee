/*
 * Checks the status labels that Order derives from its order type and pay flag, seen from the
 * clinic side and the doctor side. The two sides use different words for the same state, so each
 * side's label is asserted on its own.
 */
package com.dorvino.phone.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderTest {
    private Order order(String type, String isPay) {
        Order order = new Order();
        order.setOrderType(type);
        order.setPay(isPay);
        return order;
    }

    @Test
    public void finishedConsultationIsUnpaidOnlyWhenIsPayIsZero() {
        // Type "2" reads as unpaid only while the pay flag is "0". An empty flag counts as
        // finished, as the doctor-side case shows.
        assertEquals("待支付", order("2", "0").getClinicOrderTypeName());
        assertEquals("已完成", order("2", "1").getClinicOrderTypeName());
        assertEquals("待付款", order("2", "0").getDoctorOrderTypeName());
        assertEquals("已完成", order("2", "").getDoctorOrderTypeName());
    }

    @Test
    public void statusNamesForBothSides() {
        assertEquals("待接单", order("0", "0").getClinicOrderTypeName());
        assertEquals("已拒绝", order("5", "0").getClinicOrderTypeName());
        assertEquals("处理中", order("1", "0").getDoctorOrderTypeName());
        // Types without a label on a side, and a null type, give an empty string rather than
        // throwing.
        assertEquals("", order("4", "0").getDoctorOrderTypeName());
        assertEquals("", order(null, "0").getClinicOrderTypeName());
    }
}
