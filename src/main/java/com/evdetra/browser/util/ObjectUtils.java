package com.evdetra.browser.util;

import java.util.List;
import java.util.Map;

public class ObjectUtils {

    /**
     * Checks if an object is null, a blank String, an empty Map or List,
     * or a zero-length array.
     *
     * @param object the object to check
     * @return true if the object is null or empty
     */
    public static boolean isEmpty(Object object){
        if(object == null){
            return true;
        } else if(object instanceof String){
            // Whitespace-only strings count as empty.
            return ((String)object).trim().length() == 0;
        } else if(object instanceof Map){
            return ((Map)object).isEmpty();
        } else if(object instanceof List){
            return ((List)object).isEmpty();
        } else {
            // Empty Sets and other non-List collections, and primitive arrays such as int[],
            // return false.
            return object instanceof Object[] && ((Object[])object).length == 0;
        }
    }
}
