package app.license;

import java.io.IOException;

public class AppLauncher {
    
    /**
     * Launch indicated application without waiting for it to complete.
     * @param pathToApp Non-null absolute path indicating full domain path the app to open or "open" commandline on mac should open.
     * @return True if application was started successfully, false if app not found or launch failed.
     */
    public static boolean openPath(String pathToApp) {
        if(!(FileUtil.exists(pathToApp)))
            return false;
        try {
            if(WindowUtil.isMacOs()) {
                // On macOS each value goes as its own array element, so spaces in the path need no
                // quoting.
                Runtime.getRuntime().exec(new String[] {"open", pathToApp});
            } else
                Runtime.getRuntime().exec("\""+pathToApp+"\"");
            return true;
        } catch(IOException ioError) {
            ioError.printStackTrace();
        } //End try/catch
        return false;
    } //End of openPath
    
    
    
    /**
     * Launch indicated application with an argument without waiting for it to complete.
     * @param pathToApp Non-null absolute path indicating full domain path the app to open or "open" command on mac should open.
     * @param argument Argument to pass to application upon its launch, null treated as empty.
     * @return True if application was started successfully, false if app not found or launch failed.
     */
    public static boolean openWithArgument(String pathToApp, String argument) {
        if(argument == null)
            argument = "";
        // The leading space is only added for a non-empty argument, so the joined command has no
        // trailing space.
        if(argument.length() > 0)
            argument = " "+argument;
        if(!(FileUtil.exists(pathToApp)))
            return false;
        try {
            if(WindowUtil.isMacOs()) {
                // The argument still carries its leading space here, and an empty argument is
                // passed as an empty array element.
                Runtime.getRuntime().exec(new String[] {"open", pathToApp, argument});
            } else
                Runtime.getRuntime().exec(pathToApp+argument);
            return true;
        } catch(IOException ioError) {
            ioError.printStackTrace();
        } //End try/catch
        return false;
    } //End of openWithArgument

    /**
     * Launch indicated application with arguments without waiting for it to complete.
     * @param pathToApp Non-null absolute path indicating full domain path the app to open or "open" command on mac should open.
     * @param arguments Arguments to pass to application upon its launch, null treated as none.
     * @return True if application was started successfully, false if app not found or launch failed.
     */
    public static boolean openWithArguments(String pathToApp, String[] arguments) {
        if(arguments == null)
            arguments = new String[0];
        if(!(FileUtil.exists(pathToApp))) {
            System.out.println("Unable to find app to launch at: "+pathToApp);
            return false;
        }
        try {
            if(WindowUtil.isMacOs()) {
                // Two leading slots hold "open" and the path, so arguments start at index 2.
                String[] commands = new String[arguments.length+2];
                commands[0] = "open";
                commands[1] = pathToApp;
                for(int pos = 0; pos < arguments.length; pos++) 
                    commands[pos+2] = arguments[pos];
                Runtime.getRuntime().exec(commands);
            } else {
                String command = pathToApp;
                for(int pos = 0; pos < arguments.length; pos++)
                    command += " "+arguments[pos];
                Runtime.getRuntime().exec(command);
            } //End if/else
            return true;
        } catch(IOException ioError) {
            ioError.printStackTrace();
        } //End try/catch
        return false;
    } //End of openWithArguments
    
} //End of AppLauncher
