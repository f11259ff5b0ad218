package app.inventory.api;

/**
 * The server's transfer notes as the receiving reads them.
 */
public class TransferNoteService {
}
