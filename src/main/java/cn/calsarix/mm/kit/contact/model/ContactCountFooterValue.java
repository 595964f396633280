package cn.calsarix.mm.kit.contact.model;

/**
 * The contact list's footer that counts the contacts (it holds nothing: the count comes from the adapter).
 */
public class ContactCountFooterValue {
}
