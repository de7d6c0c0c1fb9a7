/*
 * Callback that receives a fetch task's downloaded text or error message.
 */
package anjz.air_guiatv.network;

public interface ContentListener {
    void onContentLoaded(String content);
}
