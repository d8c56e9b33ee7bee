/*
 * Checks three things on ProductOrder: building one from cart lines, Java serialization with
 * evaluations attached, and the status label lookup.
 */
package com.dorvino.phone.bean;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductOrderTest {
    private Cart cart(double price, int count, String standardId) {
        Cart cart = new Cart();
        cart.setPruductPrice(price);
        cart.setProducNum(count);
        cart.setProductStandardId(standardId);
        return cart;
    }

    @Test
    public void orderFromCartsSumsPriceTimesCount() {
        // The total is the sum of price times count over the cart lines: 12.5×2 = 25.0 plus 0.1×3
        // gives 25.3. With a delta of 0, both total and order price must come out as exactly that
        // double.
        ProductOrder order = ProductOrder.Companion.buildOrderByCarts(Arrays.asList(cart(12.5, 2, null), cart(0.1, 3, "s1")));
        assertEquals(25.3, order.getTotalPrice(), 0);
        assertEquals(25.3, order.getOrderPrice(), 0);
        assertEquals(2, order.getOrderItems().size());
        // A null standard id on a cart line becomes "" on its order item, and the count 3 is
        // carried as the string "3".
        assertEquals("", order.getOrderItems().get(0).getStandardId());
        assertEquals("3", order.getOrderItems().get(1).getNum());
        // An empty cart list yields a zero total instead of failing.
        assertEquals(0.0, ProductOrder.Companion.buildOrderByCarts(Arrays.<Cart>asList()).getTotalPrice(), 0);
    }

    @Test
    public void anOrderWithCommentsCanBePassedWhole() throws Exception {
        ProductOrder order = new ProductOrder();
        order.setOrderComments(Arrays.asList(new ProductOrder.Evaluate()));
        // ObjectOutputStream throws NotSerializableException if any reachable object, such as the
        // Evaluate in the comment list, is not Serializable. The test passes when nothing is
        // thrown.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(order);
    }

    @Test
    public void statusNames() {
        ProductOrder order = new ProductOrder();
        order.setOrderStatus(2);
        assertEquals("待收货", order.getOrderStatusName());
        order.setOrderStatus(8);
        assertEquals("已拒绝", order.getOrderStatusName());
        order.setOrderStatus(9);
        // Statuses 2 and 8 have labels, while 9 has none and gives "".
        assertEquals("", order.getOrderStatusName());
    }
}
