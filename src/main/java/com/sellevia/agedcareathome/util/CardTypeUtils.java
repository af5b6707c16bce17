package com.sellevia.agedcareathome.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Subsidy card type codes and their labels, for all card kinds in one table (codes are unique):
 * gljt (高龄津贴) 1/2/3, zfgmfw (政府购买服务) 61/62/70/80, ylfwbt (养老服务补贴) 10/20/30.
 * getTypeName is code to label and toCardTypeCode is label to code; the other names are aliases.
 * An unknown value is returned unchanged.
 */
public class CardTypeUtils {

    private static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        LABELS.put("1", "80-89周岁");
        LABELS.put("2", "90-99周岁");
        LABELS.put("3", "100周岁以上");
        LABELS.put("61", "60周岁（含）以上中度失能失智");
        LABELS.put("62", "60周岁（含）以上重度失能失智");
        LABELS.put("70", "70周岁以上（提交特殊贡献证明材料）");
        LABELS.put("80", "80周岁以上需要照顾的老人");
        LABELS.put("10", "轻度失能");
        LABELS.put("20", "中度失能");
        LABELS.put("30", "重度失能");
    }

    public static String getTypeName(String code) {
        return LABELS.containsKey(code) ? LABELS.get(code) : code;
    }

    public static String toCardTypeCode(String label) {
        for (Map.Entry<String, String> entry : LABELS.entrySet()) {
            if (entry.getValue().equals(label)) {
                return entry.getKey();
            }
        }
        return label;
    }

    public static String getCardTypeName(String code) {
        return getTypeName(code);
    }

    public static String toCardTypeName(String code) {
        return getTypeName(code);
    }

    public static String toLabel(String code) {
        return getTypeName(code);
    }

    public static String codeToName(String code) {
        return getTypeName(code);
    }

    public static String toCode(String label) {
        return toCardTypeCode(label);
    }

    public static String nameToCode(String label) {
        return toCardTypeCode(label);
    }
}
