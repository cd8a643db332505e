/*
 * Reads a text file of commands into this list, one trimmed line per element. The path constructor
 * opens the file, decodes it with the "Unicode" charset and hands the reader to load, which reads
 * line by line and stops at the first blank line by calling parseError, which throws
 * InvalidIniFormatException with that line's number.
 */
package com.prilaren.cspotterutility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class LoadCmd extends ArrayList<String>
{
	private static final long serialVersionUID = 2L;
	
    public LoadCmd
	( )
	{
    }
    public LoadCmd
	(
		String strFilename
	)throws IOException
	{
    	this();
        FileInputStream fileinputstream
              = new FileInputStream(strFilename);
        try
        {
        load
        (
            new InputStreamReader
            (
            	fileinputstream,
                "Unicode"
            )
        );        
        }
        finally
        {
            // Runs even when load throws, so the file stream is released on parse errors too.
            fileinputstream.close();
        }
    }

    public void load
	(
	    InputStreamReader inputstreamreader
	)throws IOException
    {
        LineNumberReader linenumberreader 
        = new LineNumberReader(inputstreamreader);
        String s = linenumberreader.readLine();
        while(s != null)
        {
        	String line = s.trim();
        	// A whitespace-only line counts as empty after trim, so any blank line aborts the
        	// load; lines added before it stay in the list.
        	if(line.length() == 0)
        	{
        		parseError
        		(
					line,
        			linenumberreader.getLineNumber()
				);  
        	}
        	else
        	{        	
        		add(line);
        	}
            s = linenumberreader.readLine();
        }
        // Reached only when the loop ends normally at end of input.
        inputstreamreader.close();
    }
    
    /**
     * Protected so a subclass can change the handling; an override that returns instead of
     * throwing makes load skip the blank line and continue.
     */
    protected void parseError
    (
		String line,
		int lineNumber
	)throws InvalidIniFormatException
    {
    	throw new InvalidIniFormatException
    	(
			"parse error (at line: " + lineNumber + "): " + line
		);
    }
	
}
