/*
 * Checks the 30 days the appointment wheel offers, from four start dates that cross a year end, a
 * short February, a leap February and a century year. getData() rewrites the compiled YuyueUtils
 * bytecode with ASM so that every Calendar.getInstance call goes to today(). today() clones the
 * static clock that the test sets. The rewritten class is defined in a fresh child class loader,
 * and its static getData is called by reflection. Each returned MyTime must carry a yyyy-MM-dd
 * date and a 月/日 label, and the first three days carry the 今天/明天/后天 suffixes.
 */
package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;

import com.talledex.rsworker.model.MyTime;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The 30 days of the appointment wheel (YuyueUtils.getData, MyTime.getDate) across month and year ends. */
public class AppointmentDatesTest {
    /**
     * Shared static state that each start in the loop overwrites before invoking the rewritten
     * method.
     */
    private static Calendar today;

    /** The app's Calendar.getInstance() in YuyueUtils answers with this: the clock of the test. */
    public static Calendar today() {
        // The clone keeps the app's add() calls on its own copy from moving the test's clock.
        return (Calendar) today.clone();
    }

    /** YuyueUtils.getData as compiled, loaded once more with its clock read from {@link #today()}. */
    private static Method getData() throws Exception {
        String name = "com.talledex.rsworker.utils.YuyueUtils";
        // Flag 0 recomputes neither frames nor max stack. That is enough here because the swapped
        // call keeps its descriptor, but only the no-argument getInstance has a matching today().
        ClassWriter out = new ClassWriter(0);
        try (InputStream in = AppointmentDatesTest.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9, out) {
                @Override
                public MethodVisitor visitMethod(int access, String n, String d, String s, String[] e) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, n, d, s, e)) {
                        @Override
                        public void visitMethodInsn(int op, String owner, String method, String desc, boolean itf) {
                            // This matches every getInstance on Calendar in every method of the
                            // class, whatever its descriptor.
                            boolean clock = owner.equals("java/util/Calendar") && method.equals("getInstance");
                            super.visitMethodInsn(op, clock ? Type.getInternalName(AppointmentDatesTest.class) : owner,
                                    clock ? "today" : method, desc, itf);
                        }
                    };
                }
            }, 0);
        }
        byte[] bytes = out.toByteArray();
        // A child loader defines the class anew beside the normal copy. MyTime still resolves
        // through the parent loader, which is why the result can be cast to List<MyTime>.
        return new ClassLoader(AppointmentDatesTest.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }.define().getMethod("getData");
    }

    @Test
    public void thirtyDaysRunOnAcrossMonthAndYearEnds() throws Exception {
        Method getData = getData();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String[] suffix = {"(今天)", "(明天)", "(后天)"};
        // a year's end; a month's end before a short February, a leap one, a century's
        int[][] starts = {{2026, 12, 20}, {2027, 1, 31}, {2028, 1, 31}, {2100, 2, 27}};
        for (int[] start : starts) {
            // GregorianCalendar months are zero-based, hence start[1] - 1.
            today = new GregorianCalendar(start[0], start[1] - 1, start[2], 10, 0);
            @SuppressWarnings("unchecked") List<MyTime> days = (List<MyTime>) getData.invoke(null);
            assertEquals(30, days.size());
            Calendar expected = today();
            for (int i = 0; i < 30; i++) {
                // Example: from 2027-01-31, index 1 expects the label 2月1日(明天), and the full line
                // becomes "2027-02-01 2月1日(明天)".
                String label = (expected.get(Calendar.MONTH) + 1) + "月" + expected.get(Calendar.DAY_OF_MONTH) + "日"
                        + (i < 3 ? suffix[i] : "");
                // Date and label are compared as one string so a failure shows both; the label
                // comes from MyTime's toString.
                assertEquals(day.format(expected.getTime()) + " " + label, days.get(i).getDate() + " " + days.get(i));
                expected.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }
}
