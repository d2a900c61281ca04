/*
 * Remembers one paging cursor per list identifier so the next page request can resume, and stores
 * -1 once a list has no more pages. An unknown identifier gives null from getCursor and false from
 * both checks.
 */
package ai.enjoy.base;

import ai.enjoy.net.api.common.PageCursorResult;

import java.util.HashMap;
import java.util.Map;

public class ListDataCursorHandler {
    private Map<String, Long> cursorMap = new HashMap<>();

    public void handlePageCursorRecord( String identifier, PageCursorResult pageCursorResult){
        if (!pageCursorResult.getHasMore()) {
            cursorMap.put(identifier, -1L);
        } else {
            cursorMap.put(identifier, pageCursorResult.getCursor());
        }

    }

    public Long getCursor(String identifier){
        return cursorMap.get(identifier);
    }

    public boolean isCursorExist( String identifier){
        return cursorMap.containsKey(identifier);

    }

    /**
     * Any negative stored value counts as exhausted, so the -1 stored for a hasMore of false gives
     * true.
     */
    public boolean isCursorNoMore( String identifier){
        Long cursor = cursorMap.get(identifier);
        return cursor != null && cursor < 0;
    }

    public void remove( String identifier){
        cursorMap.remove(identifier);
    }

    public void clear(){
        cursorMap.clear();
    }
}
