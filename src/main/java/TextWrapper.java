/*
 * Greedy word wrapping: drawWrapped draws the lines and countLines counts them, both with the same
 * break rules. A line grows word by word up to the next space while it still fits the width. It
 * ends early at a newline, backs off to the last fitting word when a word overflows, and cuts a
 * single too-wide word by characters. The space or newline that ends a line is consumed, while a
 * cut consumes nothing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper{
	
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD , Font.SIZE_MEDIUM);    
    public static int  lineHeight;
    
    static
    {
    	 // lineHeight is the height of the medium bold font held in boldFont.
    	 lineHeight = boldFont.getHeight();
    }
    
	
	
    // Draws text wrapped at spaces and newlines within the given width; stops once below the clip area.
    // An anchor of HCENTER or HCENTER|VCENTER centres each line inside the width.
    public static void drawWrapped(String text, Graphics g, int x, int y, int width, int justify) {
        
        
        // Drawing is bounded by the clip bottom: after each line at the end of the outer loop,
        // wrapping stops once y passes clipY+clipHeight.
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();

        // startOffset is the line start, currentIndex the candidate end, searchIndex where the
        // next space search begins, and prevIndex the last candidate end, used to back off one
        // word.
        int startOffset = 0;
        int currentIndex = 0;
        int searchIndex = 0;
        int newlineIndex = 0;
        int spaceIndex = 0;

        int prevIndex = 0;

        Font currentFont = g.getFont();

        while (true) {
            
            
            // Null or empty text draws nothing, and this is also where the loop ends once
            // startOffset passes the last character.
            if ((text == null) || (text.length() <= 0) || (startOffset >= text.length()) ){
                
                return;
                
            }

            searchIndex = startOffset;
            
            while (currentIndex < text.length()) {
                    
                
                prevIndex = currentIndex;
                
                // Extends the candidate to the next space at or after searchIndex, or to the end
                // of the text when none remains.
                if ((currentIndex = text.indexOf(' ', searchIndex)) == -1) {
                     
                    currentIndex = text.length();
                }

                newlineIndex = text.substring(startOffset, currentIndex).indexOf('\n');
                spaceIndex = text.substring(startOffset, currentIndex).indexOf(' ');

                // A newline ends the line there. If even that text is too wide, the line falls
                // back to the last word boundary that fit, or a single word is cut below.
                if (newlineIndex != -1 && (spaceIndex != -1 || currentFont.substringWidth(text, startOffset, newlineIndex) <= width)) {
                       
                    // newlineIndex is relative to startOffset, so it serves as a length in
                    // substringWidth above and as an offset here.
                    currentIndex = startOffset + newlineIndex;

                    if (currentFont.substringWidth(text, startOffset, currentIndex - startOffset) > width) {
                           
                        currentIndex = prevIndex;
                    }
                    break;
                        
                
                } else if (currentFont.substringWidth(text, startOffset, currentIndex - startOffset) > width) {
                      

                    // For "hello world foo" where only "hello" fits: the first pass fits and sets
                    // searchIndex 6, and the second tries "hello world", overflows, sees a space
                    // at 5 and backs off to prevIndex 5. "hello" is drawn and the next line starts
                    // at 6.
                    if (spaceIndex != -1) {
                          
                        currentIndex = prevIndex;
                        
                        break;

                    } else {

                        // A single word wider than the line: cut it where it stops fitting.
                        int n = 1;
                        
                        
                        // If 5 characters are the first prefix to reach the width, n ends at 5 and
                        // 4 characters go on this line.
                        while (currentFont.substringWidth(text, startOffset, n) < width) {
                            
                            n++;
                        }

                        // At least one character, so a width under one character still advances.
                        currentIndex = startOffset + Math.max(n - 1, 1);
                    

                        // A centred line is drawn LEFT|TOP at x plus half the unused width, so a
                        // 60-pixel line in width 100 starts at x+20. justify is then fixed to
                        // HCENTER|VCENTER for every later line.
                        if (justify != (Graphics.HCENTER | Graphics.VCENTER) && justify != Graphics.HCENTER) {
                            g.drawSubstring(text, startOffset, currentIndex - startOffset, x, y, justify);
                        } else {
                            g.drawSubstring(text, startOffset, currentIndex - startOffset, x + ((width - currentFont.substringWidth(text, startOffset, currentIndex - startOffset)) >> 1), y, Graphics.LEFT | Graphics.TOP);
                            justify = Graphics.HCENTER | Graphics.VCENTER;
                        }
               		
                        // A cut consumes no separator, so the next line starts at the cut
                        // character and the inner loop keeps wrapping from there.
                        startOffset = currentIndex;
                        y += currentFont.getHeight();
                        searchIndex = startOffset;
                                               
                    
                    }
                } else {
                    searchIndex = currentIndex + 1;
                }
            	
            
            }
            if (justify != (Graphics.HCENTER | Graphics.VCENTER) && justify != Graphics.HCENTER) {
                    g.drawSubstring(text, startOffset, currentIndex - startOffset, x, y, justify);
                } else {
                    g.drawSubstring(text, startOffset, currentIndex - startOffset, x + ((width - currentFont.substringWidth(text, startOffset, currentIndex - startOffset)) >> 1), y, Graphics.LEFT | Graphics.TOP);
                       
                    justify = Graphics.HCENTER | Graphics.VCENTER;
                }

                // Adding 1 skips the space or newline that ended the line; after the last line
                // this passes the text length, and the check at the top of the loop returns.
                startOffset = currentIndex + 1;
                y += currentFont.getHeight();

                
                
                // The check follows drawing, so a line that starts inside the clip is drawn even
                // if it reaches below it.
                if (y > clipY + clipHeight) {
                    break;
                }
            
        
        }
        return;
    }
    // Counts the lines drawWrapped would produce for the given font and width.
    public static byte countLines(String text, Font currentFont, int width) {
        
        

        // Unlike drawWrapped, it ignores any clip and counts every line; null or empty text gives
        // 0.
        byte totalLines = 0;

        int startOffset = 0;
        int currentIndex = 0;
        int searchIndex = 0;
        int newlineIndex = 0;
        int spaceIndex = 0;
        int prevIndex = 0;

        

        while (true) {
            
            if ((text == null) || (text.length() <= 0) || (startOffset >= text.length())) {
                return totalLines;
            }

            searchIndex = startOffset;
            
            while (currentIndex < text.length()) {
                prevIndex = currentIndex;
                
                
                
                if ((currentIndex = text.indexOf(' ', searchIndex)) == -1) {
                    
                    currentIndex = text.length();
                    
                }

                newlineIndex = text.substring(startOffset, currentIndex).indexOf('\n');
                spaceIndex = text.substring(startOffset, currentIndex).indexOf(' ');

                if (newlineIndex != -1 && (spaceIndex != -1 || currentFont.substringWidth(text, startOffset, newlineIndex) <= width)) {
                    currentIndex = startOffset + newlineIndex;

                    if (currentFont.substringWidth(text, startOffset, currentIndex - startOffset) > width) {
                        currentIndex = prevIndex;
                    }
                    break;
                } else if (currentFont.substringWidth(text, startOffset, currentIndex - startOffset) <= width) {
                    searchIndex = currentIndex + 1;
                } else if (spaceIndex != -1) {
                     currentIndex = prevIndex;
                    
                    break;

                } else {

                    int n = 1;
                    while (currentFont.substringWidth(text, startOffset, n) < width) {
                        n++;
                    }
                 	
                    currentIndex = startOffset + Math.max(n - 1, 1);
                    searchIndex = startOffset = currentIndex;
                    totalLines++;
                }
            }
            
            // Each line ended by a break or by the end of the text counts once, and startOffset
            // then skips its separator.
            totalLines++;
            startOffset = currentIndex + 1;
        
        }
    
    }
}
