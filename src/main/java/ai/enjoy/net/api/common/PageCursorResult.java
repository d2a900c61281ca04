/*
 * Holds one page of a cursor-paginated listing: the items, the page size, the cursor for the next
 * request and whether more may follow. The list constructor and the first of() work out cursor and
 * hasMore from the list. The other of() and empty() take those values as given. map and replace
 * build a result of another element type that keeps pageSize, cursor and hasMore unchanged, so
 * items can be converted after the cursor was taken from the originals.
 */
package ai.enjoy.net.api.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PageCursorResult<T> implements Serializable {
    private List<T> list;
    private Long cursor;
    private Integer pageSize;
    private Boolean hasMore;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Long getCursor() {
        return cursor;
    }

    public void setCursor(Long cursor) {
        this.cursor = cursor;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public PageCursorResult() {}

    public PageCursorResult(List<T> list, Integer pageSize, Function<T, Long> idKeyFunction) {
        this.list = list;
        if (list == null || list.isEmpty() || idKeyFunction == null) {
            this.cursor = null;
        } else {
            // The cursor is the key of the last item: items with ids 30, 25 and 21 give cursor 21.
            this.cursor = idKeyFunction.apply(list.get(list.size() - 1));
        }
        this.pageSize = pageSize;
        // Only a full page counts as having more. With pageSize 20, a list of 20 items gives true
        // and a list of 7 gives false, and a null list gives false. A non-null list needs a
        // non-null pageSize, since pageSize is unboxed for the comparison.
        this.hasMore = list == null || list.size() < pageSize ? false : true;
    }

    public static <T> PageCursorResult<T> of(List<T> list, Integer pageSize, Function<T, Long> idKeyFunction) {
        return new PageCursorResult<>(list, pageSize, idKeyFunction);
    }

    public static <T> PageCursorResult<T> empty(Integer pageSize) {
        var result = new PageCursorResult<T>();
        result.setList(Collections.emptyList());
        result.setPageSize(pageSize);
        result.setCursor(null);
        result.setHasMore(false);
        return result;
    }

    public static <T> PageCursorResult<T> of(List<T> list, Integer pageSize, Long cursor, boolean hasMore) {
        var result = new PageCursorResult<T>();
        result.setList(list);
        result.setPageSize(pageSize);
        result.setCursor(cursor);
        result.setHasMore(hasMore);
        return result;
    }

    public <R> PageCursorResult<R> map(Function<? super T, ? extends R> mapper) {
        Objects.requireNonNull(mapper, "mapper must not be null");

        var result = new PageCursorResult<R>();
        result.setPageSize(this.pageSize);
        result.setCursor(this.cursor);
        result.setHasMore(this.hasMore);
        // A null list stays null in the result rather than becoming empty.
        if (this.list != null) {
            var list = this.list.stream().<R>map(mapper).collect(Collectors.toList());
            result.setList(list);
        }

        return result;
    }

    public <R> PageCursorResult<R> replace(List<R> list) {
        var size = this.list == null ? 0 : this.list.size();
        var newSize = list == null ? 0 : list.size();
        // Only the element count is checked, with null counted as 0, so the kept cursor and
        // hasMore still describe the same number of items. Replacing 3 items with 2 throws.
        if (newSize != size) {
            throw new IllegalArgumentException(
                    String.format("list size mismatch, expected %d but got %d", size, newSize));
        }

        var result = new PageCursorResult<R>();
        result.setList(list);
        result.setPageSize(this.pageSize);
        result.setCursor(this.cursor);
        result.setHasMore(this.hasMore);

        return result;
    }

    public <R> PageCursorResult<R>
            replace(Function<? super List<T>, ? extends List<R>> mapper) {

        Objects.requireNonNull(mapper, "mapper must not be null");

        // The mapper gets an unmodifiable view, or an empty list when none is held, so it cannot
        // change this page's list.
        var list =
                mapper.apply(this.list == null ? Collections.emptyList() :
                        Collections.unmodifiableList(this.list));
        Objects.requireNonNull(list, "mapper result must not be null");

        return replace(list);
    }

}
