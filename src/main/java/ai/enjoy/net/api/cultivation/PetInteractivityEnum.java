/*
 * The interactions a user can perform on a pet, with lowercase constant names; the two clean_
 * constants are the ones PetExcretaEnum links to.
 */
package ai.enjoy.net.api.cultivation;

public enum PetInteractivityEnum {
    pat,
    love,
    coin,
    feed,
    clean_paw_print,
    clean_poop,
    use_outfit
}
