// Stand-in for the channel SDK's order: it holds what is set and prints it.
package com.supersdk.common.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class SupersdkPay {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setRemark(String value) { fields.put("remark", value); }
    public void setPay_time(String value) { fields.put("pay_time", value); }
    public void setGame_order_sn(String value) { fields.put("game_order_sn", value); }
    public void setMoney(float value) { fields.put("money", value); }
    public void setGood_name(String value) { fields.put("good_name", value); }
    public void setGood_id(String value) { fields.put("good_id", value); }
    public void setCount(int value) { fields.put("count", value); }
    public void setService_id(String value) { fields.put("service_id", value); }
    public void setService_name(String value) { fields.put("service_name", value); }
    public void setRole_name(String value) { fields.put("role_name", value); }
    public void setRole_level(String value) { fields.put("role_level", value); }
    public void setRole_id(String value) { fields.put("role_id", value); }

    @Override
    public String toString() {
        return "SupersdkPay" + fields;
    }
}
