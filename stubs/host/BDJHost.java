// Stands in for the native player's part: loads the player stand-in library, sets the Java root and
// passes the command lines of standard input to BDJCFacade.executeCommand.
// Usage: java @jvm.args -cp target/host-classes BDJHost <disc folder>  (lines: <commandId> [arg ...])

import com.cl.bdj.main.BDJCFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BDJHost
{
    public static void main(String[] args) throws Exception
    {
        System.setProperty("bdj.disc", new File(args[0]).getAbsolutePath());
        BDJCFacade.initNativeLib(new File("target/native/libbdjplayer.so").getAbsolutePath());
        BDJCFacade.setJavaRootPath(new File("target/classes").getAbsolutePath() + File.separator);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (null != (line = in.readLine()))
        {
            ArrayList words = split(line);
            if (0 == words.size())
                continue;
            try
            {
                int id = Integer.parseInt((String) words.remove(0));
                System.out.println(BDJCFacade.executeCommand(id, words.toArray()));
            }
            catch (Throwable e)
            {
                e.printStackTrace(System.out);
            }
        }
        System.exit(0);
    }

    /**
     * The words of the line; a double-quoted word may hold spaces.
     */
    static ArrayList split(String line)
    {
        ArrayList words = new ArrayList();
        StringBuffer word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if ('"' == c)
            {
                quoted = !quoted;
                if (null == word)
                    word = new StringBuffer();
            }
            else if (Character.isWhitespace(c) && !quoted)
            {
                if (null != word)
                    words.add(word.toString());
                word = null;
            }
            else
            {
                if (null == word)
                    word = new StringBuffer();
                word.append(c);
            }
        }
        if (null != word)
            words.add(word.toString());
        return words;
    }
}
