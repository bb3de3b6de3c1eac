package transfer;

/**
 * The values behind the transfer form; each row of the form binds to the sub-interface it needs.
 */
public interface TransferModel {
}
