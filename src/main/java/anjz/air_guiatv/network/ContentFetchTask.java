/*
 * Downloads the text at a URL on a background thread and passes it to a ContentListener on the UI
 * thread. doInBackground uses only the first URL given; an IOException turns into a fixed Spanish
 * message, so the listener gets a string either way and must tell the two apart itself.
 * isNetworkAvailable is a separate check callers make before starting the task.
 */
package anjz.air_guiatv.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContentFetchTask extends AsyncTask<String,Void,String> {

    private ContentListener callback;

    public ContentFetchTask(ContentListener callback)
    {
        this.callback = callback;
    }

    private String download(String url) throws IOException{
        InputStream is = null;

        try {
            URL urlObject = new URL(url);

            HttpURLConnection con = (HttpURLConnection) urlObject.openConnection();

            // Reads may stall up to 5 seconds and connecting up to 10 before an IOException ends
            // the download.
            con.setReadTimeout(5000);
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();

            is = con.getInputStream();

            return readStream(is);

        } finally {

            // Closing in finally also runs when connecting or reading throws; is stays null if
            // getInputStream was never reached.
            if (is != null) {
                is.close();
            }
        }
    }

    public String readStream(InputStream stream) throws IOException {

        BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

        StringBuilder sb = new StringBuilder(stream.available());
        String line;

        // readLine drops line breaks, so lines are joined with nothing between them.
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }

    protected String fetchContent(String... url)
    {
        try
        {
            return download(url[0]);

        }
        catch(IOException e)
        {
            return "Imposible acceder al contenido. Disculpa las molestias";
        }
    }

    protected void deliverResult(String result)
    {
        callback.onContentLoaded(result);
    }

    public boolean isNetworkAvailable(ConnectivityManager connMgr) {

        NetworkInfo info = connMgr.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return false;
        }

        return true;
    }

    @Override
    protected String doInBackground(String... params) {

        return fetchContent(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}
