package co.lorrefen.study.trend1.util;

public class ObjectUtil {

    /**
     * False for null and for an empty or blank string.
     */
    public static boolean notNull(Object object) {
        return object != null && !(object instanceof String && ((String) object).trim().isEmpty());
    }

    /**
     * Also false for the text "null", which is how a JSON null arrives through getString.
     */
    public static boolean jsonStringNotNull(String value) {
        return notNull(value) && !"null".equals(value);
    }
}
