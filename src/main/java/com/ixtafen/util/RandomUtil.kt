/*
 * Shuffles lists and picks random indices by decoding a single random number digit by digit in a
 * factorial (mixed-radix) base. randomArray turns a value below len! into a permutation. The list
 * methods draw such a value for the tail and reorder the list in place. randomSelected does the
 * same with a falling factorial.
 */
package com.ixtafen.util

import kotlin.random.Random

object RandomUtil {

    /**
     * 对列表进行随机排序
     * @param seed 随机种子
     * @param offset 设为非0后，随机排序将被分割成两部分，前半部分不随机，后半部分随机，用于接续(即区间为[0, offset-1]的元素不随机，[offset]～[list.size]的元素随机)，默认为0
     */
    @JvmStatic
    fun <T> randomListBySeed(list: ArrayList<T>, seed: Long = System.currentTimeMillis(), offset: Int = 0): ArrayList<T> {
        // Lists whose shuffled part exceeds 20 elements are returned unchanged, since 21!
        // overflows Long.
        if (list.size - offset <= 20) {
            val permutation = randomArrayBySeed(list.size - offset, seed)
            val original = ArrayList(list)
            for(i in offset until list.size){
                // Slot i takes the tail element that permutation[i - offset] names; the first
                // offset elements stay put.
                list[i] = original[permutation[i - offset] + offset]
            }
        }
        return list
    }

    /**
     * 根据种子和列表长度快速生成随机数组
     * @param len 数组长度
     * @param seed 随机种子
     */
    @JvmStatic
    fun randomArrayBySeed(len: Int, seed: Long): IntArray {
        var max = 1L
        for (i in 2..len) {
            max *= i
        }
        return randomArray(len, Random(seed).nextLong(max))
    }

    /**
     * 对列表进行随机排序
     * @param list 要排序的列表
     * @param offset 设为非0后，随机排序将被分割成两部分，前半部分不随机，后半部分随机，用于接续(即区间为[0, offset-1]的元素不随机，[offset]～[list.size]的元素随机)，默认为0
     * @param createRandomValue 随机数生成方式，接收一个生成随机数的上限值，返回一个小于上限值的随机数
     */
    @JvmStatic
    inline fun <T> randomList(list: ArrayList<T>, offset: Int = 0, createRandomValue: (Long) -> Long): ArrayList<T> {
        if (list.size - offset <= 20) {//超过20个元素时阶乘会超出Long的范围，此时不做处理
            var max = 1L
            for (i in 2..list.size - offset) {
                max *= i
            }
            val permutation = randomArray(list.size - offset, createRandomValue(max))
            val original = ArrayList(list)
            for(i in offset until list.size){
                list[i] = original[permutation[i - offset] + offset]
            }
        }
        return list
    }

    /**
     * 快速生成随机数组
     * @param len 数组长度
     * @param randomValue 随机值，这里这个值是一个小于len的阶乘值
     */
    @JvmStatic
    fun randomArray(len: Int, randomValue: Long): IntArray {
        val intArray = IntArray(len)
        val checkArray = BooleanArray(len)
        var value = randomValue
        // Each step takes the next digit, in bases len, len-1, ..., 1, and puts i into that free
        // slot. Example with len 3 and value 4: digit 1 puts 0 at slot 1, digit 1 puts 1 at slot
        // 2, and digit 0 puts 2 at slot 0, giving [2, 0, 1].
        for(i in 0 until len) {
            var dValue = (value % (len - i)).toInt()
            value /= len - i
            for(position in 0 until len) {
                if(!checkArray[position]) {
                    if (dValue == 0) {
                        intArray[position] = i
                        checkArray[position] = true
                        break
                    }
                    dValue--
                }
            }
        }
        return intArray
    }

    @JvmStatic
    fun createRandom(seed: Long, upper: Long): Long {
        return Random(seed).nextLong(upper)
    }

    @JvmStatic
    fun randomSelected(totalCount: Int, selectedCount: Int): IntArray {
        // The helper gives each pick as an index among the still-unselected positions; this loop
        // maps those to real indices, so the picks are distinct values in 0 until totalCount.
        val randomArray = randomSelected(totalCount, selectedCount) { System.currentTimeMillis() }
        val selectedArray = BooleanArray(totalCount)
        val valueArray = IntArray(selectedCount)
        for (i in 0 until selectedCount) {
            var number = randomArray[i]
            for (n in 0 until totalCount) {
                if (!selectedArray[n]) {
                    if (number == 0) {
                        valueArray[i] = n
                        selectedArray[n] = true
                        break
                    }
                    number--
                }
            }
        }
        return valueArray
    }

    private fun randomSelected(total: Int, selected: Int, arrayOffset: Int = 0, array: IntArray = IntArray(selected), randomSeed: () -> Long): IntArray {
        var max = 1L
        var remainder = Long.MAX_VALUE
        var i = 0
        var n = total
        // Multiplies total, total-1, ... while the product still fits in Long (checked by dividing
        // Long.MAX_VALUE in step) and fewer than selected factors are used; the recursion draws
        // any remaining picks with a fresh seed.
        do {
            remainder /= n
            max *= n--
            i++
        } while(remainder > n && i < selected)
        var result = Random(randomSeed()).nextLong(max)
        var offset = arrayOffset
        for(a in total downTo n + 1) {
            // Each digit is below a, the number of positions still free. Example with total 5,
            // selected 2 and result 13: 13 % 5 = 3, then 2 % 4 = 2.
            array[offset++] = (result % a).toInt()
            result /= a
        }
        if (i < selected) {
            randomSelected(n, selected - i, offset, array, randomSeed)
        }
        return array
    }
}
