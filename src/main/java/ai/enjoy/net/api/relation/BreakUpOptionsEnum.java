/*
 * Three break-up choices carried in RelationDegradeReqDTO's breakUpOptions field.
 */
package ai.enjoy.net.api.relation;

public enum BreakUpOptionsEnum {
    store_memory,
    non_store_memory,
    start_over;

}
