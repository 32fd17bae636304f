/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.util.Collections;
import java.util.List;

/** One page of a list as the app asks for it: page number from 1 and page size, 1 and 15 when not sent. */
final class Paging {

    private static final int PAGE_SIZE = 15;

    private Paging() {
    }

    /** Page {@code pageNo} of {@code pageSize} rows; pages past the end are empty. */
    static <T> List<T> page(List<T> rows, String pageNo, String pageSize) {
        int page = number(pageNo, 1);
        int size = number(pageSize, PAGE_SIZE);
        if (page < 1 || size < 1) {
            throw ApiException.badRequest("分页参数不正确");
        }
        long from = (long) (page - 1) * size;
        return from >= rows.size() ? Collections.emptyList() : rows.subList((int) from, (int) Math.min(rows.size(), from + size));
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw ApiException.badRequest("分页参数不正确");
        }
    }
}
